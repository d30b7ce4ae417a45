/*
 * Checks that drought sector restrictions are replaced as a whole on each save, and that the save
 * sets the update date itself.
 */
package fr.belrabex.daeau.agri_mobile.referencial.restrictions

import fr.belrabex.TestInjector
import org.joda.time.DateTime
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class DroughtSectorsRestrictionsDaoTest {
  private val dao = TestInjector.get(classOf[DroughtSectorsRestrictionsDao])

  @Test def restrictionsAreReplacedAsAWholeAndRead(): Unit = {
    TestInjector.sql("delete from agri_secteurs_secheresse_restrictions")
    val dated = DroughtSectorRestriction(1, Some(2), Some("except ponds"), Some(new DateTime(2024, 6, 1, 0, 0)), Some("alice"), Some(1), Some(2), Some(3))
    assertEquals(2, dao.updateDroughtSectorsRestrictions(Seq(dated, dated.copy(idSector = 2))))

    val undated = DroughtSectorRestriction(3, Some(4), None, None, Some("bob"), None, None, None)
    // Two counts the removed rows of sectors 1 and 2, and one counts the inserted row.
    assertEquals(2 + 1, dao.updateDroughtSectorsRestrictions(Seq(undated)))
    val Seq(read) = dao.getAllDroughtSectorsRestrictions()
    // The given date was None but a date comes back, so it is dropped before comparing and checked
    // to be recent instead.
    assertEquals(undated, read.copy(updateDate = None))
    assertTrue(read.updateDate.get.isAfter(DateTime.now.minusMinutes(1)))
  }
}
