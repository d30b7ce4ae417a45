/*
 * Checks that a unit's counters are replaced as a whole and read in several ways: for one unit,
 * for a list of units, for every unit when no list is given, and for none on an empty list.
 */
package fr.belrabex.daeau.distribution_unit.links.counter

import fr.belrabex.TestInjector
import org.joda.time.DateTime
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.db.Database

class DistributionCounterDaoTest {
  private val dao = TestInjector.get(classOf[DistributionCounterDao])
  /**
   * Opens a connection from the injected database for the methods that take one.
   */
  private def withConnection[T](f: java.sql.Connection => T): T = TestInjector.get(classOf[Database]).withConnection(f)

  private def counter(year: Int) = DistributionCounter(None, Some(year), Some(7L), Some("R1"), Some(12.5), Some("ok"),
    Some(3L), Some(new DateTime(2024, 1, 2, 0, 0)), Some("admin"))

  @Test def countersAreReplacedAndReadForSomeStations(): Unit = {
    TestInjector.sql("delete from aep_udi_compteurs",
      "insert into aep_udi_compteurs (codeinstallation, annee) values (1, 2000), (2, 2001), (3, 2002)")
    // Replaces unit 1's seeded 2000 row with 2022 and 2023.
    assertEquals(2, dao.updateCounters(1, Seq(counter(2022), counter(2023))))
    // the first column, codeinstallation, fills idCounter
    assertEquals(Seq(counter(2022), counter(2023)).map(_.copy(idCounter = Some(1L))), dao.getCounters(1).sortBy(_.year))
    val years = withConnection(implicit c => dao.getCountersWC(Some(Seq(1L, 2L)))).flatMap(_.year).sorted
    // Units 1 and 2 give 2001, 2022 and 2023, while unit 3's 2002 is left out.
    assertEquals(Seq(2001, 2022, 2023), years)
  }

  @Test def noneMeansAllStationsAndAnEmptyListMeansNone(): Unit = {
    TestInjector.sql("delete from aep_udi_compteurs",
      "insert into aep_udi_compteurs (codeinstallation, annee) values (1, 2000), (2, 2001)")
    withConnection { implicit c =>
      assertEquals(Seq(2000, 2001), dao.getCountersWC(None).flatMap(_.year).sorted)
      assertEquals(Nil, dao.getCountersWC(Some(Nil)))
    }
  }
}
