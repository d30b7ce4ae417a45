/*
 * Describes one sampling record and converts it both to and from JSON and from SQL result rows, so
 * the same case class serves database reads and JSON output.
 */
package fr.belrabex.daeau.quality.sampling

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm._
import fr.belrabex.utils.DateTimeFormatUtil
import org.joda.time.DateTime
import play.api.libs.json.Format

case class Sampling (idSampling : Double,
                    idSample : Double,
                     qualitometer : Double,
                     date : Option[DateTime],
                    ref : Option[String],
                    comment : Option[String],
                    refLabo : Option[String],
                     arrivalDate : Option[DateTime])

object Sampling {
  /**
   * The two imports in this block supply the DateTime and Option[DateTime] formats that Jsonx
   * needs for date and arrivalDate.
   */
  implicit val format: Format[Sampling] = {
    import DateTimeFormatUtil.datetimeFormat
    import DateTimeFormatUtil.datetimeFormatOpt
    Jsonx.formatCaseClass[Sampling]
  }

  // Columns are read by position, in the order of the case class fields
  implicit val parser: RowParser[Sampling] = {
  // Anorm indices are 1-based, so a query must select these eight columns in this order; a null in
  // an Option column becomes None.
  SqlParser.get[Double](1) ~
  SqlParser.get[Double](2) ~
  SqlParser.get[Double](3) ~
  SqlParser.get[Option[DateTime]](4) ~
  SqlParser.get[Option[String]](5) ~
  SqlParser.get[Option[String]](6) ~
  SqlParser.get[Option[String]](7) ~
  SqlParser.get[Option[DateTime]](8) map {
    // Two getters of the same type can be swapped without a compile error, which would silently
    // mix fields such as ref and comment.
    case idSampling ~ idSample ~ qualitometer ~ date ~ ref ~ comment ~ refLabo ~ arrivalDate =>
        Sampling(idSampling, idSample, qualitometer, date, ref, comment, refLabo, arrivalDate)
    }
  }

}
