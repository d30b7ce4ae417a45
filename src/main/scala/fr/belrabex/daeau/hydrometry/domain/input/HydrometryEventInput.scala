/*
 * Holds one hydrometry station event read from JSON, with a play-json reader derived by Jsonx and
 * a second reader for whole lists of events.
 */
package fr.belrabex.daeau.hydrometry.domain.input

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Reads

case class HydrometryEventInput(
  id: Long,
  stationCode: String,
  comment: Option[String],
  eventDate : Option[DateTime] = None,
  creationDate : Option[DateTime] = None,
  endDate : Option[DateTime] = None
)

object HydrometryEventInput {
  implicit val reads: Reads[HydrometryEventInput] = Jsonx.formatCaseClass[HydrometryEventInput]
  /**
   * Not implicit, so callers must pass it explicitly; each array element is parsed with reads.
   */
  val readsSeq: Reads[Seq[HydrometryEventInput]] = Reads.seq(reads)
}
