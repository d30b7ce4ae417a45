/*
 * Models one piezometer measure read from JSON, and reads request bodies that carry an id with a
 * list of such measures, optionally with a data type. Construction sets the creation dates to
 * midnight while the hour fields keep their time. The derived Format is what both tuple readers
 * use for each measure.
 */
package fr.belrabex.daeau.piezometry.domain.input

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, JsPath, Reads}

case class PiezometerMeasureInput(var creationDate: DateTime,
                                  var hour: DateTime,
                                  var initialCreationDate: Option[DateTime],
                                  var initialHour: Option[DateTime],
                                  isNew: Option[Boolean],
                                  value: Double,
                                  continuity: Option[Int],
                                  obtainingMode: Option[String],
                                  precision: Option[Double],
                                  validity: Option[String],
                                  qualification: Option[String],
                                  nature: Option[String],
                                  deletion: Option[String]) {
  // Runs in the constructor, so every instance, including JSON-built ones, holds a midnight date;
  // 14:30 becomes 00:00 that day.
  creationDate = creationDate.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0)
  // Same truncation for the optional date; None stays None.
  initialCreationDate = initialCreationDate.map(_.withHourOfDay(0).withMinuteOfHour(0)
    .withSecondOfMinute(0).withMillisOfSecond(0))
}

object PiezometerMeasureInput {
  /**
   * Implicit, so the Seq readers below pick it up.
   */
  implicit val piezometerMeasureInputFormat: Format[PiezometerMeasureInput] = Jsonx.formatCaseClass[PiezometerMeasureInput]

  /**
   * Fails unless both an integer "id" and a "measures" array are present.
   */
  val piezometerMeasureInputRead : Reads[(Int, Seq[PiezometerMeasureInput])] = (
    (JsPath \ "id").read[Int] and
    (JsPath \ "measures").read[Seq[PiezometerMeasureInput]]).tupled

  /**
   * Like the reader above, plus a required string "dataType".
   */
  val piezometerTypedMeasureInputRead: Reads[(Int, String, Seq[PiezometerMeasureInput])] = (
    (JsPath \ "id").read[Int] and
    (JsPath \ "dataType").read[String] and
    (JsPath \ "measures").read[Seq[PiezometerMeasureInput]]).tupled
}
