/*
 * Checks CMS messages: adding returns the row count and the new id, and a CMS also sees the
 * messages of the CMS it is linked to by translation. Deletion on a caller's connection removes
 * only the given CMS's messages, archiving toggles, and concurrent adds get distinct ids.
 */
package fr.belrabex.daeau.cms

import fr.belrabex.TestInjector
import fr.belrabex.daeau.cms.itf.CmsMessagesDao
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.db.Database

class CmsMessagesDaoTest {
  private val dao = TestInjector.get(classOf[CmsMessagesDao])

  private def setUp(): Unit = TestInjector.sql("delete from cms_messages", "delete from cms_traduction",
    "delete from utilisateurs", "delete from contacts")

  @Test def messagesAreAddedReadWithThoseOfTranslationsAndDeleted(): Unit = {
    setUp()
    // Alice has a user row tied to a contact name, and CMS 10 is translated as 11; bob has
    // neither.
    TestInjector.sql("insert into utilisateurs (login, codecontact) values ('alice', 1)",
      "insert into contacts (codecontact, nom) values (1, 'Alice Contact')",
      "insert into cms_traduction (idcms, idcmstraduit, codelangue) values (10, 11, 2)")
    val (added, firstId) = dao.addCMSMessage(10L, "bonjour", Some("alice"))
    assertEquals(1, added)
    assertEquals((1, firstId + 1), dao.addCMSMessage(11L, "hello", Some("bob")))
    dao.addCMSMessage(20L, "other cms", None)

    val expected = Set((firstId, 10L, "bonjour", "Alice Contact"), (firstId + 1, 11L, "hello", "bob"))
    // Both linked CMS return both messages and CMS 20's stays out; alice shows as her contact
    // name, bob as his login.
    Seq(10L, 11L).foreach { cms =>
      assertEquals(expected, dao.getCMSMessages(cms).map(m => (m.id, m.cmsId, m.message.get, m.author.get)).toSet)
    }

    assertEquals(1, TestInjector.get(classOf[Database]).withConnection(implicit c => dao.deleteCMSMessagesWC(10L)))
    assertEquals(Seq("hello"), dao.getCMSMessages(11L).flatMap(_.message))
  }

  @Test def archiveIsToggled(): Unit = {
    setUp()
    val (_, id) = dao.addCMSMessage(10L, "bonjour", None)
    def state = dao.getCMSMessages(10L).map(m => (m.archive, m.dateArchive.isDefined))
    assertEquals(Seq((None, false)), state)
    assertEquals(1, dao.archiveCMSMessage(id))
    assertEquals(Seq((Some(true), true)), state)
    // A second call turns the archive back off and clears the archive date.
    assertEquals(1, dao.archiveCMSMessage(id))
    assertEquals(Seq((Some(false), false)), state)
  }

  @Test def concurrentAddsTakeDistinctIds(): Unit = {
    setUp()
    assertEquals(40, TestInjector.concurrently(40)(i => dao.addCMSMessage(10L, s"message $i", None)._2).distinct.size)
  }
}
