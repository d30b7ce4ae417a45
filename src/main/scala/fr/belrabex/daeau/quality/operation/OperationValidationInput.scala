/*
 * Holds one operation to validate, keyed by qualitometer and operation ids with six optional
 * integer attributes, plus implicit play-json conversions for single values and JSON arrays.
 */
package fr.belrabex.daeau.quality.operation

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.{Format, Reads}

case class OperationValidationInput(qualitometerId: Int,
                                    operationId: Int,
                                    producer: Option[Int],
                                    labo: Option[Int],
                                    status: Option[Int],
                                    qualification: Option[Int],
                                    support: Option[Int],
                                    campaign: Option[Int])

object OperationValidationInput {
  implicit val format: Format[OperationValidationInput] = Jsonx.formatCaseClass[OperationValidationInput]
  /**
   * Reads a JSON array by applying format to each element, so one invalid element fails the whole
   * sequence.
   */
  implicit val reads: Reads[Seq[OperationValidationInput]] = Reads.seq(format)
}
