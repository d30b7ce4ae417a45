/*
 * Holds one scenario rule's parameters (optional filters, period, operator, value, unit, optional
 * exceptions) and converts them to and from JSON.
 */
package fr.belrabex.daeau.agri_mobile.par.domain.scenario

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class RuleScenariosParams(
                                culture: Option[Long],
                                modeIrrigation: Option[Long],
                                sampleType: Option[Long],
                                usage: Option[Long],
                                periode: Long,
                                operator: Long,
                                value: Double,
                                unit: Long,
                                exceptions: Option[Seq[ScenarioRuleParamsException]]
                              )

object RuleScenariosParams {
  /**
   * Jsonx derives this from the fields, with the imported encoder mapping field names to JSON
   * keys; ScenarioRuleParamsException needs its own implicit Format in scope.
   */
  implicit val format: Format[RuleScenariosParams] = Jsonx.formatCaseClass[RuleScenariosParams]
}
