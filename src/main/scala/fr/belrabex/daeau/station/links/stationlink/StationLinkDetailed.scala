package fr.belrabex.daeau.station.links.stationlink

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

/**
 * A station associated with station idStation, with the linked station's type, code and name.
 */
case class StationLinkDetailed(idStation: Option[Long],
                               stationLinkedId: Option[Long],
                               stationLinkedType: Option[String],
                               stationLinkedCode: Option[String],
                               stationLinkedName: Option[String])

object StationLinkDetailed {
  implicit val format: Format[StationLinkDetailed] = Jsonx.formatCaseClass[StationLinkDetailed]
}
