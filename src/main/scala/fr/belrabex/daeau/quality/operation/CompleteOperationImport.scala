/*
 * Bundles one import operation with its sample, analyses and optional point, environmental
 * measures, samplings, indices and network names into one value that Play JSON can read and write.
 */
package fr.belrabex.daeau.quality.operation

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.daeau.quality.chronicAnalysis.AnalysisImport
import fr.belrabex.daeau.quality.model.{EnvironnementalMeasure, Indice, QualitometerPoint}
import fr.belrabex.daeau.quality.sample.SampleImport
import fr.belrabex.daeau.quality.sampling.Sampling
import play.api.libs.json.Format

/** A complete operation for the import */
case class CompleteOperationImport(operation: OperationImport, sample: SampleImport, anaList: Seq[AnalysisImport],
                                   point: Option[QualitometerPoint] = None,
                                   envMeasures: Option[Seq[EnvironnementalMeasure]] = None,
                                   sampling: Option[Seq[Sampling]] = None,
                                   indices: Option[Seq[Indice]] = None,
                                   networks: Option[Seq[String]] = None)

/**
 * The companion object puts the format in implicit scope wherever this type is serialized.
 */
object CompleteOperationImport {
  /**
   * Jsonx builds the format from the fields, using the imported encoder for field names and a
   * Format for each nested type.
   */
  implicit val format: Format[CompleteOperationImport] = Jsonx.formatCaseClass[CompleteOperationImport]
}
