/*
 * Scenario record carrying optional link rules, which can be built from a plain PARScenario and
 * has a JSON format derived for it.
 */
package fr.belrabex.daeau.agri_mobile.par.domain.scenario

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json.Format

case class PARScenarioWithLinks(id: Long, idPAR: Long, managementCode: Long, name: String, description: Option[String],
                                statusCode: Option[Int], updateLogin: Option[String], updateDate: Option[DateTime],
                                linkRules: Option[Seq[LinkRuleScenario]]) {
  /**
   * Copies each PARScenario field in order; leaving out linkRules gives None rather than an empty
   * Seq.
   */
  def this (scenario: PARScenario, linkRules: Option[Seq[LinkRuleScenario]] = None) = this(scenario.id, scenario.idPAR,
    scenario.managementCode, scenario.name, scenario.description, scenario.statusCode, scenario.updateLogin,
    scenario.updateDate, linkRules)
}

object PARScenarioWithLinks {
  import fr.belrabex.utils.DateTimeFormatUtil._

  /**
   * Derived from the case class parameters, so JSON keys follow the field names.
   */
  implicit val format: Format[PARScenarioWithLinks] = Jsonx.formatCaseClass[PARScenarioWithLinks]
}
