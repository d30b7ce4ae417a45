package fr.belrabex.daeau.quality.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

/**
 * An index (e.g. a biological index) computed for an operation: the index parameter code and its value.
 */
case class Indice(qualitometer: Double,
                  operation: Double,
                  parameter: Option[String] = None,
                  result: Option[Double] = None)

object Indice {
  implicit val format: Format[Indice] = Jsonx.formatCaseClass[Indice]
}
