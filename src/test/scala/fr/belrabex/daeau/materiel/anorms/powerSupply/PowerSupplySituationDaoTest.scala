/*
 * Tests the DAO for battery situations, each a period in which a battery is at a site with a
 * status. Creating a situation closes the battery's open one at the new start date, or fills the
 * gap after a closed one with a status 2 situation that has no site. Deleting reopens the latest
 * remaining situation. The queries select situations by battery, event or site, the latest per
 * battery, those with status 3, batteries due for replacement given their life in months, and the
 * latest situations a user may see.
 */
package fr.belrabex.daeau.materiel.anorms.powerSupply

import fr.belrabex.TestInjector
import fr.belrabex.daeau.materiel.domain.Input.PowerSupplySituationInput
import fr.belrabex.daeau.materiel.domain.model.powerSupply.PowerSupplySituation
import fr.belrabex.daeau.materiel.itf.powerSupply.PowerSupplySituationDao
import org.joda.time.DateTime
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.db.Database

class PowerSupplySituationDaoTest {
  private val dao = TestInjector.get(classOf[PowerSupplySituationDao])

  private def day(month: Int) = Some(new DateTime(2024, month, 1, 0, 0))
  private def input(battery: Int, month: Int, status: Int = 1) =
    // Only the battery, start month and status vary, and the site is always 10, of type 1, named
    // 'site 10'.
    PowerSupplySituationInput(Some(10), Some(1), Some("site 10"), battery, Some(status), None, day(month), None,
      None, None, None, None, None)
  /** Situations: (id, battery, site, site type, status, event, start, end), dates as SQL expressions. */
  private def situations(rows: (Int, Int, Int, Int, Int, Int, String, String)*): Unit =
    // Empties the table first, so each call sets its whole content.
    TestInjector.sql("delete from mat_batteries_situations" +: rows.map { case (id, bat, site, typ, status, event, start, end) =>
      s"insert into mat_batteries_situations (idbatteriesituation, idbatterie, codesite, typesite, codeetat, codeevenement, " +
        s"datesituation, datefinsituation) values ($id, $bat, $site, $typ, $status, $event, $start, $end)"
    }: _*)
  private def ids(s: Seq[PowerSupplySituation]) = s.map(_.idPowerSupplySituation).toSet

  @Test def situationsAreCreatedUpdatedAndDeleted(): Unit = {
    situations()
    // create returns the id and the number of rows written. The same battery, date and status a
    // second time returns id 1 with 0 rows.
    assertEquals((1, 1), dao.create(input(1, 1), "ann"))
    assertEquals((1, 0), dao.create(input(1, 1), "ann")) // already there: skipped
    // createWithConnection runs on the caller's connection and gives the next id, 2.
    assertEquals((2, 1), TestInjector.get(classOf[Database]).withConnection(implicit c => dao.createWithConnection(input(2, 2), "ann")))
    val created = dao.getPowerSupplySituation(2).get
    assertEquals((2, Some(10), Some(1), Some("site 10"), Some(1), day(2), Some("ann")), (created.idPowerSupply,
      created.siteCode, created.siteType, created.siteName, created.statusCode, created.situationDate, created.updateLogin))

    assertEquals(1, dao.update(created.copy(comment = Some("moved"), siteCode = Some(11)), "bob"))
    val updated = dao.getPowerSupplySituation(2).get
    assertEquals((Some("moved"), Some(11), Some("bob")), (updated.comment, updated.siteCode, updated.updateLogin))

    assertEquals(1, dao.delete(2))
    assertEquals(None, dao.getPowerSupplySituation(2))
  }

  @Test def createClosesThePreviousOpenSituationOrFillsTheGap(): Unit = {
    situations()
    dao.create(input(1, 1), "ann")
    // A March start closes situation 1 on 1 March and creates situation 2.
    assertEquals((2, 1), dao.create(input(1, 3), "ann"))
    assertEquals(day(3), dao.getPowerSupplySituation(1).get.situationEndDate) // closed at the new start

    dao.update(dao.getPowerSupplySituation(2).get.copy(situationEndDate = day(4)), "ann")
    // Situation 2 ended in April, so a June start leaves a gap. Situation 3 fills April to June,
    // and situation 4 starts in June and stays open.
    assertEquals((4, 1), dao.create(input(1, 6), "ann"))
    val gap = dao.getPowerSupplySituation(3).get
    assertEquals((1, Some(2), None, day(4), day(6)),
      (gap.idPowerSupply, gap.statusCode, gap.siteCode, gap.situationDate, gap.situationEndDate))
    assertEquals(None, dao.getPowerSupplySituation(4).get.situationEndDate)
  }

  @Test def createWorksWithoutAStartDateOrWithSituationsOfTheSameDay(): Unit = {
    situations((1, 1, 10, 1, 1, 0, "'2024-01-01'", "null"))
    // With no start date, the open situation 1 is not closed.
    assertEquals((2, 1), dao.create(input(1, 2).copy(situationDate = None), "ann"))
    assertEquals(None, dao.getPowerSupplySituation(1).get.situationEndDate)

    situations((1, 1, 10, 1, 1, 0, "'2024-01-01'", "null"), (2, 1, 10, 2, 2, 0, "'2024-01-01'", "null"))
    // Situations 1 and 2 share 1 January and are both open, and the new situation gets id 3.
    assertEquals((3, 1), dao.create(input(1, 3), "ann"))
    assertEquals(day(3), dao.getPowerSupplySituation(2).get.situationEndDate) // the last created is closed
  }

  @Test def batteriesAreToReplaceOnceTheirLifeIsNearlySpent(): Unit = {
    situations((1, 1, 10, 1, 1, 0, "current_date - 30", "null"), (2, 2, 10, 1, 1, 0, "current_date - 60", "null"))
    // battery 1 has eleven months left, battery 2 reached its last month a month ago
    TestInjector.sql("delete from mat_batteries", "insert into mat_batteries (idbatterie, duree) values (1, 12), (2, 2)")
    // Replacement is due once the start date plus the life in months, minus one month, has passed.
    // For battery 1 that is 11 months after a start 30 days ago, and for battery 2 it is 1 month
    // after a start 60 days ago.
    assertEquals(Set(2), ids(dao.getPowerSupplyToReplace()))
  }

  @Test def deleteReopensTheLatestRemainingSituation(): Unit = {
    situations((1, 1, 10, 1, 1, 0, "'2024-01-01'", "'2024-03-01'"), (2, 1, 10, 1, 1, 0, "'2024-03-01'", "null"))
    assertEquals(1, dao.delete(2))
    // Situation 2 is gone, so situation 1 is the latest of battery 1 and has no end date again.
    assertEquals(None, dao.getPowerSupplySituation(1).get.situationEndDate)
  }

  @Test def monitoringListsSelectTheirSituations(): Unit = {
    situations(
      (1, 1, 10, 1, 1, 5, "current_date - 60", "current_date - 30"),
      (2, 1, 10, 1, 1, 5, "current_date - 30", "null"),
      (3, 2, 11, 1, 3, 0, "current_date - 10", "null"),
      (4, 3, 10, 1, 1, 0, "current_date", "null"),
      (5, 4, 10, 2, 1, 0, "current_date + 10", "null"))
    // battery 3 reaches the end of its one-month life today
    TestInjector.sql("delete from mat_batteries", "insert into mat_batteries (idbatterie, duree) values (2, 12), (3, 1)")
    // Battery 1 has a closed situation and an open one, and both are returned.
    assertEquals(Set(1, 2), ids(dao.getPowerSupplySituations(1)))
    assertEquals(Some(3), dao.getPowerSupplySituation(3).flatMap(_.statusCode))
    assertEquals(Set(1, 2), ids(dao.getSituationsByEvent(5, 1, 10)))
    // This is the latest situation per battery at site 10 of type 1: 2 for battery 1 and 4 for
    // battery 3. Situation 5 is at a type 2 site.
    assertEquals(Set(2, 4), ids(dao.getLastPowerSupplySituation(10, 1)))
    assertEquals(Some(2), dao.getLastPowerSupplySituation(1).map(_.idPowerSupplySituation))
    // There is one latest situation per battery, so the closed situation 1 of battery 1 is left
    // out.
    assertEquals(Set(2, 3, 4, 5), ids(dao.getAllLastSituation()))
    // Situation 3 is the only one with status 3.
    assertEquals(Set(3), ids(dao.getAllMaintenancePowerSupply()))
    // Battery 3 has a 1-month life and started today, so it is due. Battery 2 has 12 months from
    // 10 days ago, and batteries 1 and 4 have no mat_batteries row.
    assertEquals(Set(4), ids(dao.getPowerSupplyToReplace()))
  }

  @Test def authorizedListKeepsManagedBatteriesAndThoseAtTheUsersStations(): Unit = {
    situations(
      (1, 1, 99, 3, 1, 0, "'2024-01-01'", "'2024-02-01'"),
      (2, 1, 99, 3, 1, 0, "'2024-02-01'", "null"), // battery 1: managed by 5, latest situation kept
      (3, 2, 10, 1, 1, 0, "'2024-01-01'", "null"), // at the user's PIEZO station 10
      (4, 3, 11, 1, 1, 0, "'2024-01-01'", "null"), // at another user's station
      (5, 4, 10, 2, 1, 0, "'2024-01-01'", "null"), // station 10, but as a PLUVIO site
      (6, 5, 99, 3, 1, 0, "'2024-01-01'", "null")) // managed by 5, but powers an equipment
    TestInjector.sql("delete from mat_batteries", "delete from mat_equipements", "delete from utilisateurs_stations",
      "insert into mat_batteries (idbatterie, codegestionnaire) values (1, 5), (2, 9), (3, 9), (4, 9), (5, 5)",
      "insert into mat_equipements (idequipement, idalimentation) values (1, 5)",
      "insert into utilisateurs_stations values ('u', '10', 'PIEZO'), ('other', '11', 'PIEZO')")
    // For manager 5 and user u, only situations 2 and 3 pass the rules noted on the rows above.
    assertEquals(Set(2, 3), ids(dao.getAllAuthorizeLastSituation(5, "u")))
  }
}
