/*
 * Checks the scenario rule DAO: a rule is created with a JSON parameter string, read, relabelled
 * and deleted. Each of these steps writes an event under PAR -1, tagged "rule" and carrying the
 * rule id.
 */
package fr.belrabex.daeau.agri_mobile.par

import fr.belrabex.TestInjector
import fr.belrabex.daeau.agri_mobile.par.domain.scenario.RuleScenariosInput
import fr.belrabex.daeau.agri_mobile.par.itf.{PAREventDao, RulesScenariosDao}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class RulesScenariosDaoTest {
  private val dao = TestInjector.get(classOf[RulesScenariosDao])

  @Test def rulesAreCreatedReadUpdatedAndDeletedWithTheirEvents(): Unit = {
    // Only rules with a positive id are removed, so the built-in negative ones checked below
    // survive.
    TestInjector.sql("delete from agri_regles_scenarios where id > 0", "delete from evenements_agri_pars")
    // The parameters are kept as given and compared back as the same string.
    val params = """{"periode":1,"operator":2,"value":10,"unit":1}"""
    val id = dao.createRuleScenarios(RuleScenariosInput("arbitrage", "-10 %", None, None, None, Some(params)), "alice")
    val rule = dao.getAll().find(_.id == id).get
    assertEquals(("arbitrage", "-10 %", Some(params), Some("alice")), (rule.ruleType, rule.label, rule.parameters, rule.updateLogin))
    // the built-in skimming rules stay in the catalogue
    assertEquals(Set(-1L, -2L, -3L, -4L), dao.getAll().filter(_.ruleType == "ecremage").map(_.id).toSet)

    assertEquals(1, dao.updateRuleScenarios(id, rule.copy(label = "-20 %"), "bob"))
    assertEquals("-20 %", dao.getAll().find(_.id == id).get.label)
    assertEquals(1 + 1, dao.deleteRuleScenarios(id, "bob")) // the rule and its event
    assertEquals(None, dao.getAll().find(_.id == id))

    val events = TestInjector.get(classOf[PAREventDao]).getByPAR(-1).sortBy(_.number)
    assertEquals(Seq("c", "u", "d").map(t => (Some(t), Some("rule"), Some(id))), events.map(e => (e.eventType, e.associateType, e.associateId)))
    // The deletion comment names the id and the label as last saved, "-20 %", not the first one.
    assertEquals(Some(s"Suppression de la règle $id (-20 %)"), events.last.comment)
  }
}
