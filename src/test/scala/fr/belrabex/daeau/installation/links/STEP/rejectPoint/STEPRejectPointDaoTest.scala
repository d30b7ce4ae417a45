/*
 * Checks that an installation's reject points are replaced as a whole and read back equal to what
 * was written, including both dates.
 */
package fr.belrabex.daeau.installation.links.STEP.rejectPoint

import fr.belrabex.TestInjector
import org.joda.time.DateTime
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class STEPRejectPointDaoTest {
  private val dao = TestInjector.get(classOf[STEPRejectPointDao])

  @Test def rejectPointsAreReplacedAndRead(): Unit = {
    TestInjector.sql("delete from inst_step_points_rejets", "insert into inst_step_points_rejets (codeinstallation) values (4)")
    val point = STEPRejectPoint(Some(4), Some(77L), Some("P-77"), Some("river"), Some("outlet"), Some(1.0), Some(2.0),
      Some(26.0), Some(true), Some("zone A"), Some(false), Some(new DateTime(2020, 5, 1, 0, 0)), Some(true),
      Some(new DateTime(2021, 6, 2, 0, 0)), Some(3L))
    assertEquals(2, dao.updateSTEPRejectPoints(4, Seq(point))) // 1 deleted + 1 inserted
    // Case-class equality compares the Joda DateTimes with their chronology, so the dates must
    // come back in the same time zone.
    assertEquals(Seq(point), dao.getSTEPRejectPoints(4))
  }
}
