/*
 * Declares data access for matrix reference rows keyed by culture, department, succession type,
 * drive mode and indicator: a lookup by that full key, lookups by any one key part, listing,
 * counting, and single or batch upsert and delete. Apart from getCount, each operation comes in a
 * pair whose WC form takes a java.sql.Connection implicitly, so callers can run several calls on a
 * connection they already hold.
 */
package fr.belrabex.daeau.territory.matrix.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.territory.matrix.anorms.AnormMatriceRefDao
import fr.belrabex.daeau.territory.matrix.model.MatriceRefData
/**
 * Guice injects AnormMatriceRefDao wherever this trait is requested and no other binding is given.
 */
@ImplementedBy(classOf[AnormMatriceRefDao])
trait MatriceRefDao {

  /**
   * Unlike the other operations, counting has no WC form taking a caller's connection.
   */
  def getCount() : Long
  /**
   * Returns None when no row matches all five key values, while the getBy lookups below return a
   * sequence that may be empty.
   */
  def get(cultureId : Long, department : String, typeSuccession : Int, driveModeId : Int, indicatorId : Int) : Option[MatriceRefData]
  def getWC(cultureId : Long, department : String, typeSuccession : Int, driveModeId : Int, indicatorId : Int)(implicit c : Connection) : Option[MatriceRefData]

  def getByCulture(cid : Long) : Seq[MatriceRefData]
  def getByCultureWC(cid : Long)(implicit c : Connection) : Seq[MatriceRefData]
  def getByDepartment(department : String) : Seq[MatriceRefData]
  def getByDepartmentWC(department : String)(implicit c : Connection) : Seq[MatriceRefData]
  def getBySuccession(typeSuccession : Int) : Seq[MatriceRefData]
  def getBySuccessionWC(typeSuccession : Int)(implicit c : Connection) : Seq[MatriceRefData]
  def getByDriveMode(driveModeId : Int) : Seq[MatriceRefData]
  def getByDriveModeWC(driveModeId : Int)(implicit c : Connection) : Seq[MatriceRefData]
  def getByIndicator(indicatorId : Int) : Seq[MatriceRefData]
  def getByIndicatorWC(indicatorId : Int)(implicit c : Connection) : Seq[MatriceRefData]

  def getAll() : Seq[MatriceRefData]
  def getAllWC()(implicit c : Connection) : Seq[MatriceRefData]

  def insertOrUpdate(matriceRefData : MatriceRefData) : Int
  def insertOrUpdateWC(matriceRefData : MatriceRefData)(implicit c : Connection) : Int
  def insertOrUpdateMultiple(matriceRefDatas : Seq[MatriceRefData]) : Int
  def insertOrUpdateMultipleWC(matriceRefDatas : Seq[MatriceRefData])(implicit c : Connection) : Int
  def delete(matriceRefData : MatriceRefData) : Int
  def deleteWC(matriceRefData : MatriceRefData)(implicit c : Connection) : Int
  def deleteMultiple(matriceRefDatas : Seq[MatriceRefData]) : Int
  def deleteMultipleWC(matriceRefDatas : Seq[MatriceRefData])(implicit c : Connection) : Int

}
