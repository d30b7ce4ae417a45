/*
 * Checks the PAR scenario DAO: a scenario is written with its rule links, read alone, by PAR or by
 * PAR and management unit, updated, and deleted singly, by unit or by PAR. Each create, update and
 * delete of a PAR 1 scenario leaves an event tagged "scenario" under that PAR. Saving at status 1
 * pushes the other status 1 scenario of the same PAR and unit to status 3.
 */
package fr.belrabex.daeau.agri_mobile.par

import fr.belrabex.TestInjector
import fr.belrabex.daeau.agri_mobile.par.domain.scenario.{LinkRuleScenario, PARScenarioInput}
import fr.belrabex.daeau.agri_mobile.par.itf.{PAREventDao, PARScenarioDao}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class PARScenarioDaoTest {
  private val dao = TestInjector.get(classOf[PARScenarioDao])

  private def clean(): Unit =
    // Scenarios, rule links and events are all emptied, because the event list below is compared
    // in full.
    TestInjector.sql("delete from agri_pars_scenarios", "delete from agri_par_scenarios_regles", "delete from evenements_agri_pars")

  private def link(rule: Long) = LinkRuleScenario(None, Some(rule), Some(true), None)

  private def scenario(par: Long, unit: Long, status: Int, rules: Long*) =
    // The name is built from PAR and unit, so PAR 1 with unit 10 gives "S1-10", as read back
    // below.
    PARScenarioInput(par, unit, s"S$par-$unit", None, Some(status), Some(rules.map(link)))

  @Test def scenariosAreCreatedCopiedReadUpdatedAndDeleted(): Unit = {
    clean()
    val id = dao.createScenario(scenario(1, 10, 2, -1, -2), "alice")
    val read = dao.getScenario(id).get
    assertEquals((1L, 10L, "S1-10", Some(2)), (read.idPAR, read.managementCode, read.name, read.statusCode))
    assertEquals(Seq((Some(id), Some(-1L)), (Some(id), Some(-2L))), read.linkRules.get.map(l => (l.idScenario, l.idRule)))

    val Seq(copy1, copy2) = dao.createScenarioMultiple(Seq(scenario(1, 11, 2), scenario(2, 10, 2, -3)), "alice")
    assertEquals(Set(id, copy1), dao.getScenariosByPAR(1).map(_.id).toSet)
    assertEquals(Seq(copy1), dao.getScenariosByPARAndUGE(1, 11).map(_.id))

    assertEquals(1 + 1, dao.updateScenario(id, read.copy(name = "renamed", linkRules = Some(Seq(link(-4)))), "bob"))
    assertEquals(("renamed", Seq(Some(-4L))), dao.getScenario(id).map(s => (s.name, s.linkRules.get.map(_.idRule))).get)

    assertEquals(1 + 1, dao.deleteScenario(id, "bob"))
    assertEquals(None, dao.getScenario(id))
    val events = TestInjector.get(classOf[PAREventDao]).getByPAR(1).sortBy(_.number)
    // These are the create of id, the create of copy1, the update and the delete; copy2 belongs to
    // PAR 2, so its event is not listed.
    assertEquals(Seq("c", "c", "u", "d"), events.flatMap(_.eventType))
    assertTrue(events.forall(_.associateType.contains("scenario")))

    assertEquals(1 + 1, dao.deleteScenarioByUGE(10)) // copy2 and its link
    assertEquals(1, dao.deleteScenarioByPAR(1)) // copy1
    assertEquals(Nil, dao.getScenariosByPAR(1) ++ dao.getScenariosByPAR(2))
  }

  @Test def savingAtStatusOneMovesTheOtherStatusOneScenarioOfTheSameParAndUnitToThree(): Unit = {
    clean()
    val ids = dao.createScenarioMultiple(Seq(scenario(1, 10, 1), scenario(1, 10, 2), scenario(1, 11, 1), scenario(2, 10, 1)), "alice")
    val saved = dao.getScenario(ids(1)).get

    dao.updateScenario(saved.id, saved.copy(statusCode = Some(1)), "bob")

    // Only the first scenario shares PAR 1, unit 10 and status 1 with the saved one; the unit 11
    // and PAR 2 scenarios keep status 1.
    assertEquals(Seq(3, 1, 1, 1), ids.map(dao.getScenario(_).get.statusCode.get))
  }
}
