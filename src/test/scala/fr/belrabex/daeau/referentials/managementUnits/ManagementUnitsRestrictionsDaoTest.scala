/*
 * Checks that updateManagementsUnitsRestrictions replaces the whole restriction table: each call
 * removes the stored rows, inserts the given ones and returns both counts summed. The test also
 * reads all rows back and checks how a missing update date is filled.
 */
package fr.belrabex.daeau.referentials.managementUnits

import fr.belrabex.TestInjector
import fr.belrabex.daeau.referentials.managementUnits.itf.ManagementUnitsRestrictionsDao
import fr.belrabex.daeau.referentials.managementUnits.model.ManagementUnitRestriction
import org.joda.time.DateTime
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class ManagementUnitsRestrictionsDaoTest {
  private val dao = TestInjector.get(classOf[ManagementUnitsRestrictionsDao])

  @Test def restrictionsAreReplacedAsAWholeAndRead(): Unit = {
    TestInjector.sql("delete from aep_uge_restrictions")
    val dated = ManagementUnitRestriction(10, Some(2), Some("except ponds"), Some(new DateTime(2024, 6, 1, 0, 0)), Some("alice"), Some(1), Some(2), Some(3))
    // The table was emptied, so the count is just the two inserts.
    assertEquals(2, dao.updateManagementsUnitsRestrictions(Seq(dated, dated.copy(managementCode = 11))))
    assertEquals(Set(dated, dated.copy(managementCode = 11)), dao.getAllManagementUnitsRestrictions().toSet)

    val undated = ManagementUnitRestriction(12, Some(4), None, None, Some("bob"), None, None, None)
    // Two rows removed plus one inserted gives 3. Only the undated row remains.
    assertEquals(2 + 1, dao.updateManagementsUnitsRestrictions(Seq(undated)))
    val Seq(read) = dao.getAllManagementUnitsRestrictions()
    assertEquals(undated, read.copy(updateDate = None))
    // A restriction written without an update date is stored with the current time, checked here
    // to within one minute.
    assertTrue(read.updateDate.get.isAfter(DateTime.now.minusMinutes(1)))
  }
}
