/*
 * Pairs an exploitation id with an installation id, with a JSON format derived from both fields.
 */
package fr.belrabex.daeau.agri_mobile.par.domain.scenario

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class ScenarioRuleParamsException(idExploitation: Long, idInstallation: Long)

object ScenarioRuleParamsException {
  implicit val format: Format[ScenarioRuleParamsException] = Jsonx.formatCaseClass[ScenarioRuleParamsException]
}
