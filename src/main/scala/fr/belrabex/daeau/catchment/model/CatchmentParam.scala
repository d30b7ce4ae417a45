/*
 * Holds the parameters of a catchment calculation as one immutable case class, with a companion
 * object that supplies the Play JSON format for reading and writing it.
 */
package fr.belrabex.daeau.catchment.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class CatchmentParam (
    startPeriod : Option[String],
    endPeriod : Option[String],
    thresholdNitrates: Double,
    thresholdPesticides1: Double,
    thresholdPesticides2: Double,
    specificThreshold : Option[String],
    pesticides : Seq[String],
    listSumPesticides: Seq[String],
    calculationMethod: Seq[String],
    excludeProducers: Seq[Int],
    methodLQ: Option[String],
    lqValue: Option[Double]
)

object CatchmentParam {
  /**
   * Being implicit, this derived format is picked up wherever Play JSON needs to read or write a
   * CatchmentParam.
   */
  implicit val format: Format[CatchmentParam] = Jsonx.formatCaseClass[CatchmentParam]
}
