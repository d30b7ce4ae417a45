/*
 * Pairs a station id with its missing analyses, serialized to JSON by a derived Play Writes that
 * uses field names as keys.
 */
package fr.belrabex.daeau.campaign.domain

import play.api.libs.json.{Json, Writes}

case class StationProgress(id:  Double, missingAnalysis: Seq[MissingAnalysis])

object StationProgress {
  implicit val writes: Writes[StationProgress] = Json.writes[StationProgress]
}
