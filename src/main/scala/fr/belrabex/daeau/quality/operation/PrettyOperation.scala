/*
 * Bundles an operation with its optional quality sample, its analyses and optional point
 * identifiers, and gives that bundle a JSON format.
 */
package fr.belrabex.daeau.quality.operation

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.daeau.quality.chronicAnalysis.PrettyAnalysisLight
import fr.belrabex.daeau.quality.sample.QualitySample
import play.api.libs.json.Format

case class PrettyOperation(
    operation : OperationLight,
    sample : Option[QualitySample],
    anaList : Seq[PrettyAnalysisLight],
    pointId : Option[Double] = None,
    pointCode : Option[String] = None,
    pointName : Option[String] = None
)

object PrettyOperation {
  /**
   * This single format both reads and writes JSON, so implicit formats for OperationLight,
   * QualitySample and PrettyAnalysisLight must be in scope.
   */
  implicit val format: Format[PrettyOperation] = Jsonx.formatCaseClass[PrettyOperation]
}
