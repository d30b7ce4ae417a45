/*
 * Holds one environmental measure of an operation at a qualitometer, together with its JSON
 * format. Only qualitometer and operation are required; the other fields default to None.
 */
package fr.belrabex.daeau.quality.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * An environmental measure taken during an operation (parameter code, date, result and its unit).
 */
case class EnvironnementalMeasure(qualitometer: Double,
                                  operation: Double,
                                  parameter: Option[String] = None,
                                  measureDate: Option[DateTime] = None,
                                  result: Option[Double] = None,
                                  unit: Option[String] = None,
                                  remark: Option[String] = None)

object EnvironnementalMeasure {
  /**
   * Jsonx derives reads and writes from the case class fields, so renaming a field changes its
   * JSON key.
   */
  implicit val format: Format[EnvironnementalMeasure] = Jsonx.formatCaseClass[EnvironnementalMeasure]
}
