/*
 * Contract for reading and upserting RPG data rows, bound by Guice to AnormRPGDao. Most operations
 * come in two forms. One takes no connection; the WC form takes an implicit Connection, so the
 * caller decides which connection, and so which transaction, the query runs on.
 */
package fr.belrabex.daeau.referentials.cultures.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.cultures.anorms.AnormRPGDao
import fr.belrabex.daeau.referentials.cultures.model.DataRPG

@ImplementedBy(classOf[AnormRPGDao])
trait RPGDao {
  def getCount(): Long

  def getAll(year: Int): Seq[DataRPG]
  def getAllWC(year: Int)(implicit c: Connection): Seq[DataRPG]

  def getByParcel(idParcel: Long): Seq[DataRPG]
  def getByParcelWC(idParcel: Long)(implicit c: Connection): Seq[DataRPG]

  def getByYear(year: Int): Seq[DataRPG]
  def getByYearWC(year: Int)(implicit c: Connection): Seq[DataRPG]

  def getByDepartment(department: String): Seq[DataRPG]
  def getByDepartmentWC(department: String)(implicit c: Connection): Seq[DataRPG]

  def getByCultureRPG(codeRPG: String): Seq[DataRPG]
  def getByCultureRPGWC(codeRPG: String)(implicit c: Connection): Seq[DataRPG]

  /**
   * Inserts the row, or updates it when a row with the same five key columns exists.
   */
  def insertOrUpdate(dataRPG: DataRPG): Int
  /**
   * Same upsert as insertOrUpdate, run on the caller's connection, so it joins whatever
   * transaction that connection holds.
   */
  def insertOrUpdateWC(dataRPG: DataRPG)(implicit c: Connection): Int
}
