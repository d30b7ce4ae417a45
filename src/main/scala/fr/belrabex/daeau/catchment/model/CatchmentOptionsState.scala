/*
 * Groups nitrate and pesticide thresholds, per-parameter thresholds, calculation methods, a
 * criteria count and an optional LQ method and value, with a Play JSON format.
 */
package fr.belrabex.daeau.catchment.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.daeau.quality.threshold.ParameterThreshold
import play.api.libs.json.Format

case class CatchmentOptionsState(
                              thresholdNitrates: Double,
                              thresholdPesticides1: Double,
                              thresholdPesticides2: Double,
                              listThresholds: Seq[ParameterThreshold],
                              calculationMethod: Seq[String],
                              usedCriteria: Int,
                              methodLQ: Option[String],
                              lqValue: Option[Double]
                            )

object CatchmentOptionsState {
  /**
   * The Jsonx macro derives reads and writes for all eight fields; it needs the imported
   * Encoders.encoder in scope and a Format for ParameterThreshold.
   */
  implicit val format: Format[CatchmentOptionsState] = Jsonx.formatCaseClass[CatchmentOptionsState]
}
