/*
 * Models a resource link with an integer id and eleven optional attributes, and supplies two
 * implicit conversions for it: a Play JSON Format built by the Jsonx macro, and an Anorm RowParser
 * that reads it from a SQL result row. Callers only need the companion in scope to serialize or
 * parse rows.
 */
package fr.belrabex.daeau.production_unit.model.linkType

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import fr.belrabex.utils.DateTimeFormatUtil
import org.joda.time.DateTime
import play.api.libs.json.Format

case class PUResourceLink(id: Int,
                          linkType: Option[Int],
                          siteCode: Option[Double],
                          siteType: Option[Int],
                          startDate: Option[DateTime],
                          endDate: Option[DateTime],
                          updateDate: Option[DateTime],
                          updateLogin: Option[String],
                          code: Option[String],
                          ressourceType: Option[String],
                          name: Option[String],
                          nbFollowPoints: Option[Int])

object PUResourceLink {
  implicit val format: Format[PUResourceLink] = {
    import DateTimeFormatUtil.{datetimeFormat, datetimeFormatOpt}
    Jsonx.formatCaseClass[PUResourceLink]
  }
  implicit val parser: RowParser[PUResourceLink] = {
    // Columns are read by 1-based position, not by name, so the SELECT must list them in exactly
    // this field order. A NULL in column 1 fails the row, while the Option columns give None.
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
      SqlParser.get[Option[Int]](12) map {
      // The pattern unpacks the left-nested ~ chain in column order. Swapping two same-typed
      // positions, such as columns 9 and 10, still compiles but fills the wrong fields.
      case id ~ linkType ~ siteCode ~ siteType ~ startDate ~ endDate ~ updateDate ~ updateLogin ~ code ~ ressourceType ~ name ~ nbFollowPoints =>
        PUResourceLink(id, linkType, siteCode, siteType, startDate, endDate, updateDate, updateLogin, code, ressourceType, name, nbFollowPoints)
    }
  }
}
