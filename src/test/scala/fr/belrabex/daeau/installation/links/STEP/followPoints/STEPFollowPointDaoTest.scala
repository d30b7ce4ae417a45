/*
 * Checks that an installation's follow-up points are replaced by the given list and read back
 * field for field, while another installation's points stay.
 */
package fr.belrabex.daeau.installation.links.STEP.followPoints

import fr.belrabex.TestInjector
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class STEPFollowPointDaoTest {
  private val dao = TestInjector.get(classOf[STEPFollowPointDao])

  @Test def followPointsAreReplacedAndRead(): Unit = {
    TestInjector.sql("delete from inst_step_points_suivi",
      "insert into inst_step_points_suivi (codeinstallation, codesandre) values (4, 1), (4, 2), (5, 3)")
    val point = STEPFollowPoint(Some(4), Some(123L), Some("IN-1"), Some("entry"), Some(1.5), Some(2.5), Some(26.0))
    assertEquals(3, dao.updateSTEPFollowPoints(4, Seq(point))) // 2 deleted + 1 inserted
    assertEquals(Seq(point), dao.getSTEPFollowPoints(4))
    // Installation 5 still has its one point.
    assertEquals(1, dao.getSTEPFollowPoints(5).size)
  }
}
