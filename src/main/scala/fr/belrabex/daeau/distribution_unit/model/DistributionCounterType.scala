/*
 * Holds one counter-type report record of optional fields, which can be written to and read from
 * JSON and built from an Anorm SQL row whose columns 1 to 6 fill the fields in declaration order.
 */
package fr.belrabex.daeau.distribution_unit.model

import anorm.SqlParser._
import anorm.{RowParser, ~}
import fr.belrabex.utils.DateTimeFormatUtil._
import ai.x.play.json.Jsonx
import ai.x.play.json.Encoders.encoder
import org.joda.time.DateTime

case class DistributionCounterType (
  reportCode : Option[String],
  reportComment : Option[String],
  startYear : Option[Int],
  endYear : Option[Int],
  updateDate : Option[DateTime],
  updateLogin : Option[String]

)
object DistributionCounterType {
  implicit val format = Jsonx.formatCaseClass[DistributionCounterType]
  // columns are read by position
  implicit val parser: RowParser[DistributionCounterType] = {
    // Anorm positions start at one, so column 1 goes to reportCode. Reading each column as an
    // Option makes a SQL NULL give None instead of failing the parse.
    get[Option[String]](1) ~
      get[Option[String]](2) ~
      get[Option[Int]](3) ~
      get[Option[Int]](4) ~
      get[Option[DateTime]](5) ~
      get[Option[String]](6) map {
      // The ~ pattern takes the chained results apart from left to right, in the same order as the
      // gets above.
      case reportCode ~ reportComment  ~ startYear ~ endYear  ~ updateDate ~ updateLogin =>
        DistributionCounterType(reportCode, reportComment, startYear, endYear, updateDate, updateLogin)
    }
  }
}
