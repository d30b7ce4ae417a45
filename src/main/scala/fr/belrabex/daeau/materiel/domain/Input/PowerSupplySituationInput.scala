/*
 * JSON input for creating a power supply situation, passed to the data access create methods
 * together with a login. Unlike PowerSupplySituation, it has no situation id, planned renewal date
 * or update fields. Only idPowerSupply is required.
 */
package fr.belrabex.daeau.materiel.domain.Input

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json._

case class PowerSupplySituationInput (
  siteCode: Option[Int],
  siteType: Option[Int],
  siteName: Option[String],
  idPowerSupply: Int,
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

object PowerSupplySituationInput {
  implicit val powerSupplySituationInputFormat: Format[PowerSupplySituationInput] = Jsonx.formatCaseClass[PowerSupplySituationInput]
}
