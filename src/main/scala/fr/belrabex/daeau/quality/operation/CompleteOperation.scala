/*
 * Bundles one quality operation with its sample and analysis list, and reads and writes the bundle
 * as JSON through a derived Play Format.
 */
package fr.belrabex.daeau.quality.operation

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.daeau.quality.chronicAnalysis.QualityAnalysis
import fr.belrabex.daeau.quality.sample.QualitySample
import play.api.libs.json.Format

case class CompleteOperation (
  operation : QualityOperation,
  sample : QualitySample,
  anaList : Seq[QualityAnalysis]
)

object CompleteOperation {
  /**
   * Derivation compiles only if implicit JSON formats for QualityOperation, QualitySample and
   * QualityAnalysis are in scope.
   */
  implicit val format: Format[CompleteOperation] = Jsonx.formatCaseClass[CompleteOperation]
}
