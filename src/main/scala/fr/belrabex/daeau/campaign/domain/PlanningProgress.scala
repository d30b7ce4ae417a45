/*
 * Pairs a planning id with the progress of each station, serialized to JSON by a Play Writes
 * derived from the case class fields.
 */
package fr.belrabex.daeau.campaign.domain

import play.api.libs.json.{Json, Writes}

case class PlanningProgress(id: Long, stationsProgress: Seq[StationProgress])

object PlanningProgress {
  implicit val writes: Writes[PlanningProgress] = Json.writes[PlanningProgress]
}
