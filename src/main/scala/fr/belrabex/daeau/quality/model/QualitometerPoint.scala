package fr.belrabex.daeau.quality.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

/**
 * A sampling point of a qualitometer; idPoint is the value an operation carries in its point field.
 */
case class QualitometerPoint(qualitometer: Double,
                             idPoint: Double,
                             code: Option[String] = None,
                             name: Option[String] = None)

object QualitometerPoint {
  implicit val format: Format[QualitometerPoint] = Jsonx.formatCaseClass[QualitometerPoint]
}
