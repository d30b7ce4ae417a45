/*
 * Contract for reading crop ventilations on a caller's connection, bound by Guice to the Anorm
 * implementation.
 */
package fr.belrabex.daeau.referentials.cultures.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.cultures.anorms.AnormCulturesVentilationDao
import fr.belrabex.daeau.referentials.cultures.model.CultureVentilation

@ImplementedBy(classOf[AnormCulturesVentilationDao])
trait CulturesVentilationDao {
  def getAllWC(implicit c: Connection): Seq[CultureVentilation]
}
