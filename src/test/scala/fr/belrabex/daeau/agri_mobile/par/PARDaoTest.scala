/*
 * Integration tests of PARDao against the test database. They cover creating, reading, updating
 * and deleting a PAR with its links and events, filtering PARs by the user's contributor, summing
 * requested volumes per management unit, and applying scenario rules to volumes. Every test first
 * rebuilds the fixture, which empties the tables involved. Tests therefore share no data, but two
 * of them running at once on one database would clear each other's rows.
 */
package fr.belrabex.daeau.agri_mobile.par

import fr.belrabex.TestInjector
import fr.belrabex.daeau.agri_mobile.par.domain.{LinkPARSurvey, PARInput, PARVolumeManagementUnit}
import fr.belrabex.daeau.agri_mobile.par.domain.scenario.{LinkRuleScenario, PARScenario}
import fr.belrabex.daeau.agri_mobile.par.itf.{PARDao, PAREventDao}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.db.Database

class PARDaoTest {
  private val dao = TestInjector.get(classOf[PARDao])
  private val db = TestInjector.get(classOf[Database])

  /** Survey 1 on UGE 10 / sub-UGE 11. Usage 1000: exploitation 500, crop 7 on 3 ha, 6000 asked with 2000 in low
   * water, surface water. Usage 1001: closed exploitation 501, groundwater, 1000 / 400. Usage 1002: exploitation 502
   * (declaration not completed), usage 9, 600 without a low-water volume, which f_calc_volume_repartition prorates
   * on the default June-September months: 200. A reservoir of 250 on installation 100. */
  private def fixture(): Unit = TestInjector.sql(
    "delete from agri_pars", "delete from agri_pars_enquetes", "delete from agri_pars_scenarios",
    "delete from agri_par_scenarios_regles", "delete from evenements_agri_pars", "delete from agri_regles_scenarios where id > 0",
    "delete from agri_prel_usages_previ", "delete from agri_enquetes", "delete from agri_declarations",
    "delete from agri_declarations_pt_prel", "delete from agri_exploitations", "delete from agri_prel",
    "delete from agri_prel_reservoirs", "delete from agri_cultures_ventilations",
    "delete from aep_installations where codeinstallation in (100, 101)", "delete from aep_uge where codeuge in (10, 11)",
    "insert into agri_enquetes values (1), (2)",
    "insert into aep_uge (codeuge, identifiant, nom) values (10, 'U10', 'UGE 10'), (11, 'S11', 'Sous-UGE 11')",
    "insert into aep_installations (codeinstallation, codeuge, codesousuge) values (100, 10, 11), (101, 10, 11)",
    "insert into agri_prel values (100, 2), (101, 1)",
    "insert into agri_prel_reservoirs values (1, 100, 250)",
    "insert into agri_declarations_pt_prel values (1, 100)",
    "insert into agri_exploitations values (500, '1', null), (501, '3', null), (502, '1', null)",
    "insert into agri_declarations (enqueteid, codeexploitation, derniereetape) values (1, 500, 4), (1, 501, 4), (1, 502, 2)",
    """insert into agri_prel_usages_previ (idusageprevi, enqueteid, idexploitation, codeinstallation, idusage, idculture,
       surface, volumedemandeannuel, volumeetiage) values (1000, 1, 500, 100, 1, 7, 3, 6000, 2000),
       (1001, 1, 501, 101, 1, null, null, 1000, 400), (1002, 1, 502, 100, 9, null, null, 600, null)""")

  /**
   * Builds a 2024 PAR named after its organism. Each survey link is given PAR id 0; reading the
   * PAR back returns the links with the created id instead, as the first test asserts.
   */
  private def input(organism: Long, surveys: Seq[Long], scenarios: Seq[PARScenario] = Nil) =
    PARInput(Some(s"PAR $organism"), 2024, Some(1), None, tanks = true, 1, Some(organism), Some(false),
      Some(surveys.map(LinkPARSurvey(0, _))), Some(scenarios))

  /**
   * Rounds each volume to a whole number for comparison. A None volume makes .get throw, which
   * fails the test.
   */
  private def rounded(volumes: Option[Double]*): Seq[Long] = volumes.map(_.get.round)

  @Test def parIsCreatedReadUpdatedAndDeleted(): Unit = {
    fixture()
    // Scenario 90 belongs to PAR 99 and is linked to rule -1. When passed to createPAR, it is
    // copied under the new PAR together with its rule link, which deletePAR counts below.
    TestInjector.sql("insert into agri_pars_scenarios (id, idpar, codeuge, nom, codestatut) values (90, 99, 10, 'S', 1)",
      "insert into agri_par_scenarios_regles values (90, -1, true, null)")
    val id = dao.createPAR(input(42, Seq(1, 2), Seq(PARScenario(90, 99, 10, "S", None, None, None, None))), "alice")

    val par = dao.getPAR(id).get
    assertEquals((Some("PAR 42"), 2024, Some(42L)), (par.name, par.year, par.organism))
    assertEquals(Seq(LinkPARSurvey(id, 1), LinkPARSurvey(id, 2)), par.linkSurveys.get)
    // scenario 90 was copied under the new PAR
    assertEquals(Seq((id, 10L, "S", Some(1))), par.linkScenarios.get.map(s => (s.idPAR, s.managementCode, s.name, s.statusCode)))
    // 7600 is the sum of the three annual requests on UGE 10: 6000 + 1000 + 600.
    assertEquals(Seq(7600.0), par.linkVolumesUGE.get.map(_.volume.get))

    val renamed = par.copy(name = Some("renamed"), linkSurveys = Some(Seq(LinkPARSurvey(id, 1))))
    assertEquals(1 + 1, dao.updatePAR(id, renamed, "bob"))
    assertEquals(Some("renamed"), dao.getPAR(id).get.name)
    // Creation and update each logged an event, of types c and u; deletePAR removes and counts
    // both.
    val events = TestInjector.get(classOf[PAREventDao]).getByPAR(id).filter(_.idPAR == id)
    assertEquals(Set("c", "u"), events.flatMap(_.eventType).toSet)

    // 1 PAR + 1 survey link + 1 scenario and its rule link + 2 events
    assertEquals(1 + 1 + 2 + 2, dao.deletePAR(id))
    assertEquals(None, dao.getPAR(id))
  }

  @Test def adminsAndUsersWithoutContributorSeeEveryParOthersTheirOrganismOnly(): Unit = {
    fixture()
    // An administrator and a member, both of contributor 42, and a non-admin user with no
    // contributor code.
    TestInjector.sql("delete from utilisateurs where login in ('admin', 'member', 'nocode')",
      "insert into utilisateurs (login, admin, codeintervenant) values ('admin', '1', 42), ('member', '0', 42), ('nocode', '0', null)")
    val p42 = dao.createPAR(input(42, Seq(1)), "alice")
    val p43 = dao.createPAR(input(43, Nil), "alice")
    def ids(login: String) = dao.getPARs(login).map(_.id).toSet

    // admin sees both PARs despite its code 42, and nocode sees both because it has no code.
    // member sees only the PAR whose organism equals its contributor code, 42.
    assertEquals(Set(p42, p43), ids("admin"))
    assertEquals(Set(p42, p43), ids("nocode"))
    assertEquals(Set(p42), ids("member"))
    assertEquals(Some(Seq(LinkPARSurvey(p42, 1))), dao.getPARs("member").head.linkSurveys)
  }

  @Test def volumesPerManagementUnitForAllOrCompletedDeclarations(): Unit = {
    fixture()
    // volume, low water, other, then Sup / Sout of each, then the reservoirs' capacity
    def volumes(v: PARVolumeManagementUnit) = rounded(v.volume, v.volumeAskedLowWater, v.volumeAskedNotLowWater,
      v.volumeAskedSup, v.volumeAskedSout, v.volumeAskedLowWaterSup, v.volumeAskedLowWaterSout,
      v.volumeAskedNotLowWaterSup, v.volumeAskedNotLowWaterSout, v.tanks)
    db.withConnection { implicit c =>
      assertEquals(Nil, dao.getPARVolumesBySurveysWC(Nil, allDeclarations = false))

      val all = dao.getPARVolumesBySurveysWC(Seq(1), allDeclarations = false)
      // Both installations are on UGE 10 / sub-UGE 11, so all three usages fall into a single
      // line.
      assertEquals(Seq((Some(10L), Some("U10"), Some(11L), Some("S11"))), all.map(v => (v.managementCode, v.idUge, v.subManagementCode, v.idSubUge)))
      // Sup covers installation 100, with usages 1000 and 1002; Sout covers installation 101, with
      // usage 1001. Sup is 6000 + 600 = 6600 and Sout is 1000. In low water, Sup is 2000 + 200 =
      // 2200 and Sout is 400. Outside low water, Sup is 4000 + 400 = 4400 and Sout is 600. The
      // totals 7600, 2600 and 5000 add both sides.
      assertEquals(Seq(7600, 2600, 5000, 6600, 1000, 2200, 400, 4400, 600, 250), volumes(all.head))

      // usage 1002's declaration is not completed
      val completed = dao.getPARVolumesBySurveysWC(Seq(1), allDeclarations = true)
      // Leaving out usage 1002 removes 600 from volume and Sup, 200 from the low-water figures and
      // 400 from the others. Sout and the reservoir's 250 are unchanged.
      assertEquals(Seq(Seq(7000, 2400, 4600, 6000, 1000, 2000, 400, 4000, 600, 250)), completed.map(volumes))
    }
  }

  @Test def scenarioAppliesSkimmingRulesThenArbitrationExceptForExemptExploitation(): Unit = {
    fixture()
    TestInjector.sql(
      // crop 7 needs 1000 per ha, 40 % of it in June-September: 3000 on 3 ha, 1200 in low water, 1800 outside
      "insert into agri_cultures_ventilations (idculture, annee, statut, mois06, mois07, mois08, mois09, besoin) values (7, 2024, 2, 10, 10, 10, 10, 1000)",
      """insert into agri_regles_scenarios (id, typeregle, libelle, parametres) values
         (5, 'ecremage', 'usage 9: -10 %', '{"usage":9,"periode":1,"operator":2,"value":10,"unit":1}'),
         (6, 'arbitrage', 'all: -10 %', '{"periode":1,"operator":2,"value":10,"unit":1}')""")
    val idPAR = dao.createPAR(input(42, Seq(1)), "alice")
    // Rules -1 to -4 and arbitration rule 6 are linked under scenario 3. The parameters of rule 6
    // exempt exploitation 500 on installation 100, which is usage 1000.
    val links = Seq(-1L, -2L, -3L, -4L).map(r => LinkRuleScenario(Some(3), Some(r), Some(true), None)) :+
      LinkRuleScenario(Some(3), Some(6), Some(true), Some("""{"exceptions":[{"idExploitation":500,"idInstallation":100}]}"""))

    // Runs scenario 3 on the new PAR for code 10, the UGE of the fixture. The call returns the
    // impacted volumes per usage and the differences per usage and rule.
    val (rows, diffs) = db.withConnection { implicit c => dao.getDatasScenario(3, idPAR, 10, links) }

    // 1000: capped to the crop need by -2, -3 and -4, exempt from arbitration; 1001: closed (-1);
    // 1002: specific skimming rule 5 gives 540 / 180 / 360, then arbitration -10 %
    assertEquals(Map(1000L -> Seq(3000, 1200, 1800), 1001L -> Seq(0, 0, 0), 1002L -> Seq(486, 162, 324)),
      rows.map(r => r.idUsagePrevi -> rounded(r.volumeImpacted, r.volumeImpactedLowWater, r.volumeImpactedNotlowWater)).toMap)
    val diff = diffs.map(d => (d.idUsagePrevi, d.idRule) -> (rounded(d.volumeDiff, d.volumeDiffLowWater, d.volumeDiffNotlowWater), d.exempt)).toMap
    // Closing rule -1 removes usage 1001's whole request: 1000, of which 400 in low water and 600
    // outside.
    assertEquals((Seq(1000, 400, 600), false), diff((1001L, -1L)))
    // Usage 1000 asked 6000 for a crop needing 3000. Rule -2 cuts the total by 3000. Rule -3
    // brings low water from 2000 down to 1200, a cut of 800. Rule -4 brings the rest from 4000
    // down to 1800, a cut of 2200.
    assertEquals((Seq(3000, 0, 0), false), diff((1000L, -2L)))
    assertEquals((Seq(0, 800, 0), false), diff((1000L, -3L)))
    assertEquals((Seq(0, 0, 2200), false), diff((1000L, -4L)))
    // Rule 5 takes 10 % of usage 1002's 600 / 200 / 400, giving -60 / -20 / -40 and leaving 540 /
    // 180 / 360.
    assertEquals((Seq(-60, -20, -40), false), diff((1002L, 5L)))
    // On usage 1000, rule 6's 10 % of the capped 3000 / 1200 / 1800 is recorded but flagged
    // exempt, so the volumes stay at 3000. Usage 1002 is not exempt: 540 minus 54 gives 486.
    assertEquals((Seq(-300, -120, -180), true), diff((1000L, 6L)))
    // -1, rule 5 and rule 6 for each usage, -2 to -4 for the crop usage only
    assertEquals(3 * 3 + 3, diffs.size)
  }
}
