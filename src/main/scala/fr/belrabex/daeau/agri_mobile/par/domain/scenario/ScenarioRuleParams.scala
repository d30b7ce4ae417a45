/*
 * Holds a scenario rule's optional exceptions and provides a JSON format for it.
 */
package fr.belrabex.daeau.agri_mobile.par.domain.scenario

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class ScenarioRuleParams
(
  exceptions: Option[Seq[ScenarioRuleParamsException]]
)

object ScenarioRuleParams {
  /**
   * Jsonx derives reads and writes from the case class fields; the imported encoder maps field
   * names to JSON keys.
   */
  implicit val format: Format[ScenarioRuleParams] = Jsonx.formatCaseClass[ScenarioRuleParams]
}
