/*
 * Checks that an installation's electromechanical groups are replaced by a new list. When one
 * insert fails, the stored groups stay as they were, so the replacement is all or nothing.
 */
package fr.belrabex.daeau.installation.links.elecmecEquipments

import fr.belrabex.TestInjector
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class ElecmecEquipmentsDaoTest {
  private val dao = TestInjector.get(classOf[ElecmecEquipmentsDao])

  @Test def equipmentsAreReplacedAndRead(): Unit = {
    TestInjector.sql("delete from inst_equipements_electro", "insert into inst_equipements_electro (codeinstallation) values (4)")
    val groups = Seq(ElecmecEquipments(Some(4), Some(1), Some("G1"), Some(30.0), Some(45.5), Some(2), Some(true)),
      ElecmecEquipments(Some(4), Some(2), Some("G2"), None, None, Some(1), Some(false)))
    assertEquals(3, dao.updateElecmecEquipments(4, groups)) // 1 deleted + 2 inserted
    // Sorted by group number, since the order of the read is not part of the check.
    assertEquals(groups, dao.getElecmecEquipments(4).sortBy(_.numGroup))
  }

  @Test def aFailingInsertKeepsTheStoredEquipments(): Unit = {
    TestInjector.sql("delete from inst_equipements_electro", "insert into inst_equipements_electro (codeinstallation, numgroupe) values (4, 1)",
      "alter table inst_equipements_electro add constraint pumps_positive check (nbpompes > 0)")
    try {
      val groups = Seq(ElecmecEquipments(Some(4), Some(2), None, None, None, Some(1), None),
        ElecmecEquipments(Some(4), Some(3), None, None, None, Some(0), None))
      assertThrows(classOf[Exception], () => dao.updateElecmecEquipments(4, groups))
      assertEquals(Seq(Some(1)), dao.getElecmecEquipments(4).map(_.numGroup))
    } finally TestInjector.sql("alter table inst_equipements_electro drop constraint pumps_positive")
  }
}
