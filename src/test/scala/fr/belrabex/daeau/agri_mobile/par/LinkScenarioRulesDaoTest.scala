/*
 * On an emptied agri_par_scenarios_regles, checks three things. First, updateLinkScenarioRules
 * replaces the links of a scenario and returns how many it wrote. Second, reading gives the links
 * back with the scenario id filled in. Third, deleting by rule or by scenario returns the number
 * of rows removed.
 */
package fr.belrabex.daeau.agri_mobile.par

import fr.belrabex.TestInjector
import fr.belrabex.daeau.agri_mobile.par.domain.scenario.LinkRuleScenario
import fr.belrabex.daeau.agri_mobile.par.itf.LinkScenarioRulesDao
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class LinkScenarioRulesDaoTest {
  private val dao = TestInjector.get(classOf[LinkScenarioRulesDao])

  @Test def linksAreReplacedReadAndDeletedByScenarioOrRule(): Unit = {
    TestInjector.sql("delete from agri_par_scenarios_regles")
    val params = Some("""{"exceptions":[]}""")
    // This first link, to rule -1, must disappear: the next update replaces it and returns 2 for
    // its two new links.
    dao.updateLinkScenarioRules(1, Seq(LinkRuleScenario(None, Some(-1), Some(true), None)))
    assertEquals(2, dao.updateLinkScenarioRules(1, Seq(LinkRuleScenario(None, Some(-2), Some(false), None),
      LinkRuleScenario(None, Some(6), Some(true), params))))
    assertEquals(Seq(LinkRuleScenario(Some(1), Some(-2), Some(false), None), LinkRuleScenario(Some(1), Some(6), Some(true), params)),
      dao.getLinkScenarioRules(1))
    dao.updateLinkScenarioRules(2, Seq(LinkRuleScenario(None, Some(6), Some(true), None)))

    // Rule 6 is linked under scenarios 1 and 2, hence 2. After that, only rule -2 remains under
    // scenario 1, hence 1 on the next line.
    assertEquals(2, dao.deleteLinkScenarioRulesByRule(6))
    assertEquals(1, dao.deleteLinkScenarioRules(1))
    assertEquals(Nil, dao.getLinkScenarioRules(1) ++ dao.getLinkScenarioRules(2))
  }
}
