/*
 * JSON-mapped situation record where only idVarious is required; the companion builds its format
 * and a reader for arrays of these records.
 */
package fr.belrabex.daeau.materiel.domain.Input

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json._

case class VariousSituationInput (
  siteCode: Option[Int],
  siteType: Option[Int],
  siteName: Option[String],
  idVarious: Int,
  statusCode: Option[Int],
  comment: Option[String],
  situationDate: Option[DateTime],
  situationEndDate: Option[DateTime],
  campaignCode: Option[Int],
  eventCode: Option[Int],
  jobexecutionid: Option[Int],
  administratorCode: Option[Int],
  distribution: Option[Double]
)

object VariousSituationInput {
  implicit val variousSituationInputFormat: Format[VariousSituationInput] = Jsonx.formatCaseClass[VariousSituationInput]
  /**
   * Reads a JSON array, decoding each element with the format above; one bad element fails the
   * whole read.
   */
  val readList = Reads.seq[VariousSituationInput](variousSituationInputFormat)
}
