package fr.belrabex.daeau.station.rpc

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

/**
 * The lowest and highest level measured at a station for a data type.
 * @param id     station id
 * @param typeId data type of the measures
 */
case class MinMaxLevelStat(id: Int, typeId: Int, min: Option[Double], max: Option[Double])

object MinMaxLevelStat {
  implicit val format: Format[MinMaxLevelStat] = Jsonx.formatCaseClass[MinMaxLevelStat]
}
