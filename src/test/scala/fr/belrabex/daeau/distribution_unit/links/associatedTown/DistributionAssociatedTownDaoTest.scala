/*
 * Checks that a distribution unit's towns are replaced as a whole and read back with the unit id.
 * Towns not yet linked are added without duplicates.
 */
package fr.belrabex.daeau.distribution_unit.links.associatedTown

import fr.belrabex.TestInjector
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.db.Database

class DistributionAssociatedTownDaoTest {
  private val dao = TestInjector.get(classOf[DistributionAssociatedTownDao])

  @Test def townsAreReplacedReadAndAddedWhenMissing(): Unit = {
    TestInjector.sql("delete from aep_udi_communes", "insert into aep_udi_communes values (1, '29001', true, 10)")
    val towns = Seq(DistributionAssociatedTown(None, Some("29002"), Some(true), Some(120)),
      DistributionAssociatedTown(None, Some("29003"), Some(false), None))
    // The replace drops the seeded town 29001.
    assertEquals(2, dao.updateAssociatedTowns(1, towns))
    assertEquals(towns.map(_.copy(idStation = Some(1L))).toSet, dao.getAssociatedTowns(1).toSet)

    val newTown = DistributionAssociatedTown(None, Some("29004"), None, Some(5))
    TestInjector.get(classOf[Database]).withConnection { implicit c =>
      // 29002 is already linked and 29004 is given twice, yet only one 29004 row is added.
      dao.insertIfNotDefined(1, Seq(towns.head, newTown, newTown))
    }
    assertEquals(Seq("29002", "29003", "29004"), dao.getAssociatedTowns(1).flatMap(_.city).sorted)
  }
}
