/*
 * Models one link record with JSON support and builds it from SQL rows. The companion derives a
 * play-json Format and an anorm RowParser that reads thirteen columns by position, so a query's
 * SELECT list must follow the field order.
 */
package fr.belrabex.daeau.production_unit.model.linkType

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import org.joda.time.DateTime
import fr.belrabex.utils.DateTimeFormatUtil._
import play.api.libs.json.Format

/**
 * Only id is required; each other field is an Option, so a NULL column becomes None.
 */
case class PUUDILink(id: Int, linkType: Option[Int], siteCode: Option[Double],
                     siteType: Option[Int], startDate: Option[DateTime], endDate: Option[DateTime],
                     updateDate: Option[DateTime], updateLogin: Option[String], code: Option[String],
                     nature: Option[String], sector: Option[String], nbCity: Option[Int],
                     nbFollow: Option[Double])

object PUUDILink {
  implicit val format : Format[PUUDILink] = Jsonx.formatCaseClass[PUUDILink]

  // Columns are read by position (1-based), in field order
  implicit val parser : RowParser[PUUDILink] = {
    // A NULL in column 1 makes the row fail, since id is a plain Int. Columns 9 to 11 share one
    // type, so swapping them in the SQL would go unnoticed.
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
      SqlParser.get[Option[Int]](12) ~
      SqlParser.get[Option[Double]](13) map {
      // The ~ chain nests to the left, so names here must follow the getter order above.
      case id ~ linkType ~ siteCode ~ siteType ~ startDate ~ endDate ~ updateDate ~ updateLogin ~ code ~
        nature ~ sector ~ nbCity ~ nbFollow =>
        PUUDILink(id, linkType, siteCode, siteType, startDate, endDate, updateDate, updateLogin, code, nature,
          sector, nbCity, nbFollow)
    }
  }
}
