package fr.belrabex.daeau.referentials.cultures.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.cultures.anorms.AnormCulturesRPGDao
import fr.belrabex.daeau.referentials.cultures.model.CultureRPG

@ImplementedBy(classOf[AnormCulturesRPGDao])
trait CulturesRPGDao {
  def get(code: String): Option[CultureRPG]

  def getWC(code: String)(implicit c: Connection): Option[CultureRPG]

  /**
   * Returns the code of the inserted crop.
   */
  def insert(cultureRPG: CultureRPG): Option[String]

  def getAll(): Seq[CultureRPG]

  def update(cultureRPG: CultureRPG): Int

  /**
   * Deletes the crop and its links; returns the number of deleted rows.
   */
  def delete(code: String): Int
}
