/*
 * Holds one production-unit monitoring link record, with every field but the id optional, and
 * converts it to and from JSON and from a SQL result row. The JSON format and the Anorm row parser
 * are implicit, so query and serialisation code can use them without naming them.
 */
package fr.belrabex.daeau.production_unit.model.linkType

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

case class PUMonitoringLink(id: Int,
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
object PUMonitoringLink {
  /**
   * Jsonx derives the format from the case class fields, so JSON keys follow the field names and
   * renaming a field changes the JSON.
   */
  implicit val format: Format[PUMonitoringLink] = Jsonx.formatCaseClass[PUMonitoringLink]

  /**
   * Columns are read by 1-based position, not by name, so the SELECT must return id first and name
   * twelfth. A reordered query fills the wrong fields or fails on a type mismatch, and NULL in
   * columns 2 to 12 becomes None.
   */
  implicit val parser = (
    get[Int](1) ~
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
      get[Option[String]](12)
    ) map {
    // Binds the twelve values in parser order and passes them to the constructor in that same
    // order.
    case id ~ linkType ~ siteCode ~ siteType ~ startDate ~ endDate ~ updateDate ~ updateLogin ~ code ~ nature ~ city ~ name =>
      PUMonitoringLink(id, linkType, siteCode, siteType, startDate, endDate, updateDate, updateLogin, code, nature, city, name)
  }
}
