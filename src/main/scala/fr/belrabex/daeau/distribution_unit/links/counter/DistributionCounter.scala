/*
 * Holds one counter record whose nine fields are all optional, and lets it be read and written as
 * JSON and read from a SQL result row. The JSON format is derived from the case class fields. The
 * row parser reads columns 1 to 9 and builds the record from them.
 */
package fr.belrabex.daeau.distribution_unit.links.counter

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.~
import anorm.SqlParser._
import anorm.RowParser
import org.joda.time.DateTime
import fr.belrabex.utils.DateTimeFormatUtil._
import play.api.libs.json.Format


/**
 * Because every field is an Option, a SQL NULL in any column gives None rather than a parse
 * failure.
 */
case class DistributionCounter(idCounter: Option[Long], year: Option[Int], productorCode: Option[Long],
                               reportCode: Option[String],
                               result: Option[Double], reportComment: Option[String], jobExecutionId: Option[Long],
                               updateDate: Option[DateTime], updateLogin: Option[String])

object DistributionCounter {
  /**
   * The JSON keys are the case class field names.
   */
  implicit val format: Format[DistributionCounter] = Jsonx.formatCaseClass[DistributionCounter]
  // Columns are read by position, in the order of the case class fields
  implicit val parser: RowParser[DistributionCounter] = {
    get[Option[Long]](1) ~
      get[Option[Int]](2) ~
      get[Option[Long]](3) ~
      get[Option[String]](4) ~
      get[Option[Double]](5) ~
      get[Option[String]](6) ~
      get[Option[Long]](7) ~
      get[Option[DateTime]](8) ~
      get[Option[String]](9) map {
      // Column 2 of the query must hold the year as a nullable integer.
      case idCounter ~ year ~ productorCode ~ reportCode ~ result ~ reportComment ~ jobExecutionId ~ updateDate ~ updateLogin =>
        // The arguments follow the order of the pattern above, so reordering either one changes
        // which column fills each field.
        DistributionCounter(idCounter, year, productorCode, reportCode, result,
          reportComment, jobExecutionId, updateDate, updateLogin)
    }
  }
}
