/*
 * Holds optional filter criteria for selecting validation data plus a required displayCote, with a
 * JSON format derived from its fields.
 */
package fr.belrabex.daeau.piezometry.domain

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

/**
 * Every criterion defaults to None, so callers set only the ones they need by name; displayCote
 * has no default and must always be given.
 */
case class ValidationSelectFilter(filterStatus: Option[Int] = None,
                                  filterQualification: Option[Int] = None,
                                  filterSuperior: Option[Double] = None,
                                  filterInferior: Option[Double] = None,
                                  filterProducer: Option[Int] = None,
                                  filterManager: Option[Int] = None,
                                  filterValidator: Option[Int] = None,
                                  displayCote: Int,
                                  landmarkValue: Option[Double] = None)

object ValidationSelectFilter {
  /**
   * Jsonx derives reads and writes from the case class fields.
   */
  implicit val format: Format[ValidationSelectFilter] = Jsonx.formatCaseClass[ValidationSelectFilter]
}
