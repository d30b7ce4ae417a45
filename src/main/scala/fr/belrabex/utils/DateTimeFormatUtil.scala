/*
 * Implicit Play JSON formats map Joda DateTime, plain or optional, to and from epoch-millisecond
 * numbers.
 */
package fr.belrabex.utils

import org.joda.time.DateTime
import play.api.libs.json._

object DateTimeFormatUtil {
  // DateTime is read and written as epoch milliseconds
  implicit val datetimeFormat = new Format[DateTime] {
    def reads(json: JsValue): JsResult[DateTime] =
      // A value that is not a Long fails with the first error's path; 1000 reads as one second
      // past the epoch.
      json.validate[Long].fold(
        err => JsError(err.head._1, "bad datetime : " + err.toString()),
        num => JsSuccess(new DateTime(num))
      )
    def writes(o: DateTime): JsValue = JsNumber(o.getMillis)
  }

  implicit val datetimeFormatOpt = new Format[Option[DateTime]] {
    def reads(json: JsValue): JsResult[Option[DateTime]] =
      // JSON null or a missing value becomes None, mirrored by writing None as JsNull.
      json.validateOpt[Long].fold(
        err => JsError(err.head._1, "bad datetime : " + err.toString()),
        num => JsSuccess(num.map(n => new DateTime(n)))
      )
    def writes(o: Option[DateTime]): JsValue = o.map(d => JsNumber(d.getMillis)).getOrElse(JsNull)
  }
}
