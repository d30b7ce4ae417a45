/*
 * Maps one link row of twelve fields to a case class; only id is required. The companion supplies
 * two implicit codecs: a play-json Format derived from the case class, and an Anorm parser that
 * rebuilds the case class from columns 1 to 12.
 */
package fr.belrabex.daeau.production_unit.model.linkType

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

case class PUJobLink(id: Int,
                     linkType: Option[Int],
                     siteCode: Option[Double],
                     siteType: Option[Int],
                     startDate: Option[DateTime],
                     endDate: Option[DateTime],
                     updateDate: Option[DateTime],
                     updateLogin: Option[String],
                     code: Option[String],
                     nature: Option[String],
                     city: Option[String],
                     name: Option[String])

object PUJobLink {
  /**
   * The format is derived from the case class fields, so renaming a field changes its JSON key.
   */
  implicit val format: Format[PUJobLink] = Jsonx.formatCaseClass[PUJobLink]
  // columns are read by position
  implicit val parser: RowParser[PUJobLink] = {
    // Positions are 1-based and must match the query's select order, so siteCode must come third.
    // A NULL in column 1 fails the row, while NULLs elsewhere become None.
    SqlParser.get[Int](1) ~
      SqlParser.get[Option[Int]](2) ~
      SqlParser.get[Option[Double]](3) ~
      SqlParser.get[Option[Int]](4) ~
      SqlParser.get[Option[DateTime]](5) ~
      SqlParser.get[Option[DateTime]](6) ~
      SqlParser.get[Option[DateTime]](7) ~
      SqlParser.get[Option[String]](8) ~
      SqlParser.get[Option[String]](9) ~
      SqlParser.get[Option[String]](10) ~
      SqlParser.get[Option[String]](11) ~
      SqlParser.get[Option[String]](12) map {
      case id ~ linkType ~ siteCode ~ siteType ~ startDate ~ endDate ~ updateDate ~ updateLogin ~ code ~ nature ~ city ~ name =>
        PUJobLink(id, linkType, siteCode, siteType, startDate, endDate, updateDate, updateLogin, code, nature, city, name)
    }
  }
}
