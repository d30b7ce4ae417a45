package fr.belrabex.daeau.cms

import fr.belrabex.TestInjector
import fr.belrabex.daeau.cms.itf.CmsFollowerDao
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class CmsFollowerDaoTest {
  private val dao = TestInjector.get(classOf[CmsFollowerDao])

  @Test def followersAreAddedReadAndDeleted(): Unit = {
    TestInjector.sql("delete from cms_abonnes")
    assertEquals(1, dao.addCMSFollower("alice", 7L))
    assertEquals(1, dao.addCMSFollower("bob", 7L))
    assertEquals(Set("alice", "bob"), dao.getCMSFollowers(7L).toSet)
    assertEquals(1, dao.deleteCMSFollower("alice", 7L))
    assertEquals(Seq("bob"), dao.getCMSFollowers(7L))
  }
}
