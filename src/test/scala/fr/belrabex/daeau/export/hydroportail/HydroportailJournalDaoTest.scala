/*
 * Exercises the Hydroportail journal DAO against the test database, with each test first emptying
 * the journal, history, station and activation-flag rows. The journal keeps one pending date per
 * station and data type, and it keeps the oldest one. Pending entries are listed by type and then
 * sent as an export, which returns a number and a file name and clears the entry.
 */
package fr.belrabex.daeau.export.hydroportail

import fr.belrabex.TestInjector
import org.joda.time.DateTime
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.db.Database

class HydroportailJournalDaoTest {
  private val d5 = new DateTime(2024, 3, 5, 0, 0)
  private val d10 = new DateTime(2024, 3, 10, 0, 0)
  private val d12 = new DateTime(2024, 3, 12, 0, 0)

  /**
   * Removes every row the tests create, plus the flag row, so no test depends on what another one
   * left behind.
   */
  private def clean(): Unit = TestInjector.sql(
    "delete from hydroportail_journalisation", "delete from hydroportail_historique", "delete from stations_hydro",
    "delete from parametres where identifiant = 'HYDROPORTAILisActive'")

  private def dao = TestInjector.get(classOf[HydroportailJournalDao])

  @Test def journalIsListedThenSentAsExport(): Unit = {
    clean()
    // Station 6 has no hydro code, and getAll below lists only station 5.
    TestInjector.sql("insert into stations_hydro (codestation, codehydro) values (5, 'H005'), (6, null)")
    // updateJournal returns the number of rows written and the date now pending: the first entry
    // for station 5 writes one row and keeps d10.
    assertEquals((1, d10), dao.updateJournal(d10, 5, "u", "c", Some(1L), 4))
    dao.updateJournal(d10, 6, "u", "c", None, 4)

    val journal = dao.getAll(4)
    assertEquals(Seq((5, "H005", 4)), journal.map(j => (j.id, j.code, j.typeId)))
    assertTrue(journal.head.oldestUpdate.isEqual(d10))

    // A send over 5 to 12 March returns export number 1 and a file name built from that number,
    // the hydro code and a timestamp. Afterwards getAll for type 4 is empty.
    val (num, fileName) = dao.sendExport(journal.headOption, 5, "H005", 4, d5, d12, "u", 9L, "sent")
    assertEquals(1L, num)
    assertTrue(fileName.matches("HYDROPORTAIL_1_H005_H_\\d{8}-\\d{6}_\\.xml"), fileName)
    assertEquals(Seq(), dao.getAll(4))
  }

  @Test def laterDateKeepsOlderPendingOne(): Unit = {
    clean()
    TestInjector.sql("insert into stations_hydro (codestation, codehydro) values (5, 'H005')")
    dao.updateJournal(d10, 5, "u", "c", None, 4)
    // A later date writes nothing and reports d10, which is still pending. The earlier d5 then
    // replaces it, with one row written.
    val (written, pending) = dao.updateJournal(d12, 5, "u", "c", None, 4)
    assertEquals(0, written)
    assertTrue(pending.isEqual(d10))
    assertEquals((1, d5), dao.updateJournal(d5, 5, "u", "c", None, 4))
    assertTrue(dao.getAll(4).head.oldestUpdate.isEqual(d5))
  }

  @Test def inactiveFlagJournalsNothing(): Unit = {
    clean()
    TestInjector.sql("insert into parametres (identifiant, module, valeur) values ('HYDROPORTAILisActive', 'SIEAU', 'false')")
    try {
      // The flag is read when the DAO is built, so a new one sees it.
      val inactive = new AnormHydroportailJournalDao()(TestInjector.get(classOf[Database]))
      assertEquals((0, d10), inactive.updateJournal(d10, 5, "u", "c", None, 4))
    } finally clean()
    TestInjector.sql("insert into stations_hydro (codestation, codehydro) values (5, 'H005')")
    assertEquals(Seq(), dao.getAll(4))
  }
}
