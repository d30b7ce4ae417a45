/*
 * Maps one database row into a `DataRPG` through the companion's Anorm parser, and converts it to
 * and from JSON through a Jsonx-derived `Format`; `toLight` flattens it into a positional
 * sequence.
 */
package fr.belrabex.daeau.referentials.cultures.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

case class DataRPG(idRPGExplorer: Long,
                   year: Int,
                   department: String,
                   codeRPG: String,
                   typeSuccession: Int,
                   area: Double,
                   usermaj: Option[String] = None,
                   datemaj: Option[DateTime] = None,
                   idRPG: Option[Long] = None) {

  /**
   * Wraps each required field in `Some`, so all nine entries are Options in constructor order; the
   * optional fields keep `None`.
   */
  def toLight() = Seq(Some(idRPGExplorer), Some(year), Some(department), Some(codeRPG), Some(typeSuccession), Some(area),
    usermaj, datemaj, idRPG)

}

object DataRPG {
  /**
   * Despite its name, this `Format` both reads and writes, and its JSON keys are the Scala field
   * names, not the column names.
   */
  implicit val write: Format[DataRPG] = Jsonx.formatCaseClass[DataRPG]

  def parser =
    // Column names differ from field names (`annee` becomes `year`); the three nullable columns
    // are read as Option, while a null in any other column fails the parse.
    get[Long]("id_rpg_explorer") ~
      get[Int]("annee") ~
      get[String]("departement") ~
      get[String]("code_rpg") ~
      get[Int]("type_succession") ~
      get[Double]("surface") ~
      get[Option[String]]("loginmaj") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[Long]]("id_parcelle_rpg") map {
      // Binds values by position, so the order here must match the `~` chain above.
      case idRPGExplorer~year~department~codeRPG~typeSuccession~area~usermaj~datemaj~idRPG =>
        DataRPG(idRPGExplorer, year, department, codeRPG, typeSuccession, area, usermaj, datemaj, idRPG)
    }

}
