package fr.belrabex.daeau.quality.threshold

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

/**
 * Thresholds of one parameter. CatchmentUtil.getSpecificThreshold uses threshold1 as the
 * parameter's own pesticide threshold; threshold2..4 are the further class limits (as in
 * PrettyAnalysis threshold1..4).
 */
case class ParameterThreshold(parameterCode: Option[String] = None,
                              threshold1: Option[Double] = None,
                              threshold2: Option[Double] = None,
                              threshold3: Option[Double] = None,
                              threshold4: Option[Double] = None)

object ParameterThreshold {
  implicit val format: Format[ParameterThreshold] = Jsonx.formatCaseClass[ParameterThreshold]
}
