/*
 * Checks that CMS followers are added, listed per CMS and deleted, and that 40 concurrent adds
 * each write one row under its own id.
 */
package fr.belrabex.daeau.cms

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.TestInjector
import fr.belrabex.daeau.cms.itf.CmsFollowerDao
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.db.Database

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

  @Test def concurrentAddsTakeDistinctIds(): Unit = {
    TestInjector.sql("delete from cms_abonnes")
    // Each add returns 1, so a sum of 40 means every add wrote its row.
    assertEquals(40, TestInjector.concurrently(40)(i => dao.addCMSFollower(s"user$i", 7L)).sum)
    val ids = TestInjector.get(classOf[Database]).withConnection(implicit c => SQL"select id from cms_abonnes".as(scalar[Long].*))
    // Forty distinct ids mean no two concurrent adds took the same one.
    assertEquals(40, ids.distinct.size)
  }
}
