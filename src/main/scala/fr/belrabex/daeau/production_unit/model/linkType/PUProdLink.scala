/*
 * Defines a production-unit link record that is read from a SQL result row by column position and
 * converted to and from JSON.
 */
package fr.belrabex.daeau.production_unit.model.linkType

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.~
import anorm.RowParser
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

case class PUProdLink(id: Int,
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

object PUProdLink {
  /**
   * Derives JSON reads and writes for every field of the case class, with JSON keys taken from the
   * field names.
   */
  implicit val format: Format[PUProdLink] = Jsonx.formatCaseClass[PUProdLink]

  implicit val parser: RowParser[PUProdLink] = {
    // Columns are read by 1-based position, not by name, so the query must return id first and
    // name twelfth; reordering same-typed columns, such as swapping 9 and 10, would put nature
    // into code without any error.
    get[Int](1) ~
      get[Option[Int]](2)~
      get[Option[Double]](3) ~
      get[Option[Int]](4)~
      get[Option[DateTime]](5) ~
      get[Option[DateTime]](6) ~
      get[Option[DateTime]](7) ~
      get[Option[String]](8) ~
      get[Option[String]](9) ~
      get[Option[String]](10) ~
      get[Option[String]](11) ~
      get[Option[String]](12) map {
      // The ~ pattern unpacks results in the order they were read, so each column lands in the
      // constructor argument at the same position.
      case id ~ linkType ~ siteCode ~ siteType ~ startDate ~ endDate ~ updateDate ~ updateLogin ~ code ~ nature ~ city ~ name =>
        PUProdLink(id, linkType, siteCode, siteType, startDate, endDate, updateDate, updateLogin, code, nature, city, name)
    }
  }
}
