/*
 * Models one distribution link row, reads it from an SQL result with Anorm and converts it to and
 * from JSON with Play JSON. Only id is mandatory; every other column may be null.
 */
package fr.belrabex.daeau.production_unit.model.linkType

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json._

case class PUDistributionLink(id: Int,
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
                   name: Option[String]
                  )

object PUDistributionLink {
  /**
   * JSON keys follow the case class field names, so renaming a field changes the JSON format.
   */
  implicit val format: Format[PUDistributionLink] = Jsonx.formatCaseClass[PUDistributionLink]
  /**
   * Columns are read by 1-based position, so the query must select them in exactly this order; a
   * null in column 1 fails the row, while nulls in columns 2 to 12 become None.
   */
  implicit val parser = get[Int](1) ~
    get[Option[Int]](2) ~
    get[Option[Double]](3) ~
    get[Option[Int]](4) ~
    get[Option[DateTime]](5) ~
    get[Option[DateTime]](6) ~
    get[Option[DateTime]](7) ~
    get[Option[String]](8) ~
    get[Option[String]](9) ~
    get[Option[String]](10) ~
    get[Option[String]](11) ~
    get[Option[String]](12) map {
    case id ~ linkType ~ siteCode ~ siteType ~ startDate ~ endDate ~ updateDate ~ updateLogin ~ code ~ nature ~
      city ~ name =>
      PUDistributionLink(id, linkType, siteCode, siteType, startDate, endDate, updateDate, updateLogin, code,
        nature, city, name)
  }
}
