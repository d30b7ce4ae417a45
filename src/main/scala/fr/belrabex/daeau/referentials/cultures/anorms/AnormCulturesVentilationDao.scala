/*
 * Reads every row of agri_cultures_ventilations as CultureVentilation, on a connection that the
 * caller supplies.
 */
package fr.belrabex.daeau.referentials.cultures.anorms

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.referentials.cultures.itf.CulturesVentilationDao
import fr.belrabex.daeau.referentials.cultures.model.CultureVentilation
import javax.inject.Inject
import play.api.db.Database

class AnormCulturesVentilationDao @Inject()(database: Database) extends CulturesVentilationDao {
  override def getAllWC(implicit c: Connection): Seq[CultureVentilation] =
    // There is no filter and no ordering here. An empty table gives an empty Seq.
    SQL"select * from agri_cultures_ventilations".as(CultureVentilation.parser.*)
}
