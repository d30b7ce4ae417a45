/*
 * Holds the input for a PAR scenario, with optional description, status code and link rules, and
 * gives it a Play JSON Format so it can be read and written.
 */
package fr.belrabex.daeau.agri_mobile.par.domain.scenario

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class PARScenarioInput(idPAR: Long,
                            managementCode: Long,
                            name: String,
                            description: Option[String],
                            statusCode: Option[Int],
                            linkRules: Option[Seq[LinkRuleScenario]])

object PARScenarioInput {
  /**
   * Format covers both reading and writing, and Jsonx derives it from the case class fields.
   */
  implicit val writer: Format[PARScenarioInput] = Jsonx.formatCaseClass[PARScenarioInput]
}
