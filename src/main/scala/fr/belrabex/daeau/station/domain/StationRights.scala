/*
 * Groups eight lists of strings, one per station category, and supplies the JSON Format that reads
 * and writes them as named arrays.
 */
package fr.belrabex.daeau.station.domain

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class StationRights(
  piezometry: Seq[String],
  pluviometry: Seq[String],
  quality: Seq[String],
  hydrometry: Seq[String],
  productionUnit: Seq[String],
  distributionUnit: Seq[String],
  installation: Seq[String],
  resource: Seq[String]
)

object StationRights {
  /**
   * Because this is implicit in the companion object, Play JSON finds it without an import.
   */
  implicit val stationRightsFormat: Format[StationRights] = Jsonx.formatCaseClass[StationRights]
}
