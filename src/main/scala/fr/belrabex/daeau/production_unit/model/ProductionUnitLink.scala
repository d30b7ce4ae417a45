/*
 * Models one link row keyed by an installation code, with its category, site and validity dates.
 * It is read from SQL rows through an Anorm row parser and written to or read from JSON through a
 * derived format.
 */
package fr.belrabex.daeau.production_unit.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser}
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import anorm.~
import play.api.libs.json.Format

case class ProductionUnitLink(id: Int, linkType: Option[Int], siteCode: Option[Double], siteType: Option[Int],
                              startDate: Option[DateTime], endDate: Option[DateTime], updateDate: Option[DateTime],
                              updateLogin: Option[String])

object ProductionUnitLink {

  /**
   * JSON keys follow the case class field names such as linkType and siteCode, not the SQL column
   * names.
   */
  implicit val productionUnitFormat: Format[ProductionUnitLink] = Jsonx.formatCaseClass[ProductionUnitLink]

  val parser: RowParser[ProductionUnitLink] = {
    // Only codeinstallation is non-optional, so a NULL there fails the row parse, while NULL in
    // any other column becomes None.
    SqlParser.get[Int]("codeinstallation") ~
      SqlParser.get[Option[Int]]("categorieLien") ~
      SqlParser.get[Option[Double]]("codeSite") ~
      SqlParser.get[Option[Int]]("typeSite") ~
      SqlParser.get[Option[DateTime]]("dateDebut") ~
      SqlParser.get[Option[DateTime]]("dateFin") ~
      SqlParser.get[Option[DateTime]]("dateMaj") ~
      SqlParser.get[Option[String]]("loginMaj") map {

      // The pattern binds columns by position in the chain above, so two same-typed columns that
      // are swapped, like dateDebut and dateFin, would still compile but be assigned to the wrong
      // fields.
      case id ~ linkType ~ siteCode ~ siteType ~ startDate ~ endDate ~ updateDate ~ updateLogin =>
        ProductionUnitLink(id, linkType, siteCode, siteType, startDate, endDate, updateDate, updateLogin)
    }
  }

}
