/*
 * Tests the Qesout export journal DAO on its piezometer tables and, with qualite = true, on its
 * quality tables. It covers journaling changes per station, listing unsent entries, recording
 * sends as numbered history rows, and applying positive and negative acknowledgements. It also
 * reads history and an export overview joined with job executions and their logs. Each test calls
 * clean first, which empties every table it touches and the activation flag.
 */
package fr.belrabex.daeau.export.qesout

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.TestInjector
import org.joda.time.DateTime
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.db.Database

class QuesoutJournalDaoTest {
  private val jan3 = new DateTime(2024, 1, 3, 0, 0)
  private val d5 = new DateTime(2024, 3, 5, 0, 0)
  private val d10 = new DateTime(2024, 3, 10, 0, 0)
  private val d12 = new DateTime(2024, 3, 12, 0, 0)
  // Whole seconds: the acknowledgements find sent rows by their send date at that precision.
  private val sent1 = new DateTime(2024, 4, 1, 10, 0, 0)
  private val sent2 = new DateTime(2024, 4, 2, 10, 0, 0)

  private def db = TestInjector.get(classOf[Database])
  private def dao = TestInjector.get(classOf[QuesoutJournalDao])
  /**
   * Runs a query and reads its single column as strings, so raw table contents can be checked.
   */
  private def strings(sql: String): Seq[String] = db.withConnection(implicit c => SQL(sql).as(scalar[String].*))
  /**
   * Compares epoch milliseconds, so two Joda DateTimes for the same instant match even when their
   * time zones differ.
   */
  private def same(expected: DateTime, actual: Option[DateTime]): Unit =
    assertEquals(Some(expected.getMillis), actual.map(_.getMillis))

  private def clean(): Unit = TestInjector.sql(
    "delete from ades_journalisation", "delete from ades_journalisation_qualite", "delete from ades_historique",
    "delete from ades_historique_qualite", "delete from piezometres", "delete from qualitometres",
    "delete from qualitometres_points_operations", "delete from chroniques_brutes", "delete from lien_piezo_reseaux",
    "delete from jobs", "delete from jobs_execution", "delete from jobs_journal", "delete from communes",
    "delete from parametres where identifiant = 'QESOUTisActive'")

  @Test def journalWritesAndReads(): Unit = {
    clean()
    TestInjector.sql(
      "insert into piezometres (codepiezometre, codebss) values (1, 'BSS001')",
      "insert into chroniques_brutes (codepiezometre, datemesure, typeid) values (1, '2024-01-03', -1), (1, '2024-01-01', 1)")
    // The station is named by the lower-case code here and by its id 1 in the next call. Both
    // reach the same entry, because the d12 call finds d10 already pending and writes nothing.
    assertEquals((1, d10), dao.updateJournal(d10, "bss001", "u", "c", None, false))
    val (written, pending) = dao.updateJournal(d12, 1, "u", "c", None, false)
    assertEquals(0, written)
    same(d10, Some(pending))
    // Station 1 also has a type 1 row on 1 January, yet the oldest measure is 3 January, so only
    // the type -1 row counts here.
    same(jan3, dao.getOldestMeasureDate(1, false))
    // Moves the pending date back to the oldest measure: the unsent entry below then has
    // oldestUpdate 3 January.
    assertEquals(1, dao.updateJournalWithHistoric(1, "u", "c", None, false)._1)
    assertEquals(Some("BSS001"), db.withConnection(implicit c => TestInjector.get(classOf[AnormQuesoutExportJournalDao]).findCode(1)))

    val unsent = dao.getAllUnsent()
    assertEquals(Seq("BSS001"), unsent.map(_.code))
    same(jan3, unsent.head.oldestUpdate)
    assertEquals(Seq(), dao.getAllSentWaitingAck())
    // A row with a send date but no acknowledgement is what getAllSentWaitingAck lists.
    TestInjector.sql("insert into ades_journalisation (identifiant, date_effet, date_envoi) values ('BSS002', '2024-01-01', '2024-02-01')")
    assertEquals(Seq("BSS002"), dao.getAllSentWaitingAck().map(_.code))
  }

  @Test def sendingAndAcknowledgements(): Unit = {
    clean()
    dao.updateJournal(d5, "BSS001", "u", "c", None, false)
    // setSendDate returns the history number as a Double, and the first send is number 1. In the
    // file name, 1 April 2024 10:00:00 becomes 01042024-100000, that is ddMMyyyy-HHmmss.
    assertEquals(1.0, dao.setSendDate("BSS001", dao.getAllUnsent().headOption, d5, d10, sent1, "u", "sent", Some(7L)))
    assertEquals(Seq("QESOUT_1_BSS001_01042024-100000_.xml"), strings("select nomfichier from ades_historique"))
    same(sent1, dao.getAllSentWaitingAck().head.sendDate)
    // The acknowledgement names number 1 and sent1, updates one row and empties the waiting list.
    assertEquals(1, dao.positiveAck("BSS001", 1, sent1, "u", "ok", Some(8L)))
    assertEquals(Seq(), dao.getAllSentWaitingAck())

    // The failure is stored as history number 2, so the next send returns 3.0: sends and failures
    // share one numbering in ades_historique.
    dao.setExportFailed("BSS001", d5, d10, d12, "u", "failed", None)
    dao.updateJournal(d10, "BSS001", "u", "c", None, false)
    assertEquals(3.0, dao.setSendDate("BSS001", dao.getAllUnsent().headOption, d10, d12, sent2, "u", "sent", None))
    // The negative acknowledgement puts the entry back among the unsent. Its send date is gone and
    // its oldest update is still d10.
    assertEquals(1, dao.negativeAck("BSS001", 3, sent2, "u", "ko", Some(9L)))
    val requeued = dao.getAllUnsent()
    assertEquals(Seq((None, Some(d10.getMillis))), requeued.map(j => (j.sendDate, j.oldestUpdate.map(_.getMillis))))

    // positiveAck marked number 1 integrated and negativeAck marked number 3 cancelled. These
    // history-only calls then cancel number 2 and mark number 3 integrated, as the query below
    // shows.
    assertEquals(1, dao.negativeAckHistory("BSS001", 2, sent2, "u", "ko", None))
    assertEquals(1, dao.positiveAckHistory("BSS001", 3, sent2, "u", "ok", None))
    assertEquals(Seq("1 integrated", "2 failed cancelled", "3 integrated cancelled"), strings(
      """select num || case when date_integration is null then '' else ' integrated' end
                   || case when date_echec is null then '' else ' failed' end
                   || case when date_annulation is null then '' else ' cancelled' end from ades_historique order by num"""))
  }

  @Test def acknowledgementsKeepToTheirStationWhenSendDatesAreShared(): Unit = {
    clean()
    // Three stations are sent at the same instant. Acknowledging BSS002 and BSS003 must leave
    // BSS001 waiting, so an acknowledgement matches the station code as well as the send date.
    dao.setSendDate("BSS001", None, d5, d12, sent1, "u", "sent", None)
    dao.setSendDate("BSS002", None, d10, d12, sent1, "u", "sent", None)
    dao.setSendDate("BSS003", None, d10, d12, sent1, "u", "sent", None)
    dao.positiveAck("BSS002", 2, sent1, "u", "ok", None)
    dao.negativeAck("BSS003", 3, sent1, "u", "ko", None)
    assertEquals(Seq("BSS001"), dao.getAllSentWaitingAck().map(_.code))
    assertEquals(Seq("BSS003"), strings("select identifiant from ades_journalisation where date_envoi is null"))
  }

  @Test def qualiteWritesUseQualityTables(): Unit = {
    clean()
    TestInjector.sql(
      "insert into qualitometres (codequalitometre, codebss) values (2, 'Q002')",
      "insert into qualitometres_points_operations (codequalitometre, codeoperation, datedebut) values (2, 1, '2024-01-03')")
    // With qualite = true, the lower-case code and the id 2 both resolve through qualitometres.
    // The oldest measure is the start date of the operation.
    dao.updateJournal(d12, "q002", "u", "c", None, qualite = true)
    assertEquals((1, d10), dao.updateJournal(d10, 2, "u", "c", None, qualite = true))
    same(jan3, dao.getOldestMeasureDate(2, qualite = true))
    assertEquals(1, dao.updateJournalWithHistoric(2, "u", "c", None, qualite = true)._1)
    val journal = dao.getAllUnsent(qualite = true)
    assertEquals(Seq("Q002"), journal.map(_.code))

    // The quality history has its own numbering: this send is 1, and the send after the negative
    // acknowledgement is 2.
    assertEquals(1.0, dao.setSendDate("Q002", journal.headOption, jan3, d12, sent1, "u", "sent", None, qualite = true))
    assertEquals(Seq("Q002"), dao.getAllSentWaitingAck(qualite = true).map(_.code))
    assertEquals(1, dao.negativeAck("Q002", 1, sent1, "u", "ko", None, qualite = true))
    assertEquals(2.0, dao.setSendDate("Q002", None, jan3, d12, sent2, "u", "sent", None, qualite = true))
    assertEquals(1, dao.positiveAck("Q002", 2, sent2, "u", "ok", None, qualite = true))
    assertEquals(1, dao.negativeAckHistory("Q002", 1, sent1, "u", "ko", None, qualite = true))
    assertEquals(1, dao.positiveAckHistory("Q002", 2, sent2, "u", "ok", None, qualite = true))

    assertEquals(Seq("Q002 1 cancelled", "Q002 2 integrated"), strings(
      """select codebss || ' ' || num || case when date_annulation is not null then ' cancelled'
                                               when date_integration is not null then ' integrated' end
         from ades_historique_qualite order by num"""))
    assertEquals(Seq("Q002"), strings("select identifiant from ades_journalisation_qualite where date_envoi is null"))
    // None of the quality calls wrote to the piezometer journal or history tables.
    assertEquals(Seq("0"), strings("select ((select count(*) from ades_journalisation) + (select count(*) from ades_historique))::text"))
  }

  @Test def failedExportIsNumberedAfterSentOneOfItsTable(): Unit = {
    clean()
    // Rows numbered 1 and 2 in the piezometer history leave the quality numbering untouched: there
    // the send gets 1 and its failure 2.
    TestInjector.sql("insert into ades_historique (codebss, num) values ('BSS001', 1), ('BSS001', 2)")
    dao.setSendDate("Q002", None, d5, d10, sent1, "u", "sent", None, qualite = true)
    dao.setExportFailed("Q002", d5, d10, d12, "u", "failed", None, qualite = true)
    assertEquals(Seq("1 sent", "2 failed"), strings(
      "select num || case when date_echec is null then ' sent' else ' failed' end from ades_historique_qualite order by num"))
  }

  @Test def historyAndOverview(): Unit = {
    clean()
    TestInjector.sql(
      "insert into communes (codecommune, nom) values ('75056', 'Paris')",
      "insert into piezometres (codepiezometre, codebss, nom, codecommune) values (1, 'BSS001', 'P1', '75056'), (3, 'BSS003', 'P3', null)",
      "insert into lien_piezo_reseaux (codepiezometre, codereseau, datedebut) values (1, 5, '2020-01-01')",
      "insert into chroniques_brutes (codepiezometre, datemesure, typeid) values (1, '2024-01-03', -1), (1, '2024-03-05', -1)",
      """insert into ades_historique (codebss, num, date_envoi, date_integration, nomfichier, jobexecutionid, ackexecutionid)
         values ('BSS001', 1, '2024-04-01 10:00', '2024-04-02 10:00', 'QESOUT_1.xml', 10, 11)""",
      "insert into ades_journalisation_qualite (identifiant, num) values ('Q002', 1)",
      "insert into qualitometres (codequalitometre, codebss) values (2, 'Q002')",
      "insert into ades_historique_qualite (codebss, num, date_envoi) values ('Q002', 1, '2024-04-01 10:00')",
      "insert into jobs (id, job_type) values (1, 'quesout'), (2, 'quesoutAck')",
      "insert into jobs_execution (id, job_id) values (10, 1), (11, 2)",
      """insert into jobs_journal (job_execution_id, execution_timestamp, commentaire, station) values
         (10, '2024-04-01 10:00', 'success', 'BSS001'), (10, '2024-04-01 10:01', 'error', 'BSS001'),
         (11, '2024-04-02 10:00', 'success', 'BSS001')""")
    val (start, end) = (new DateTime(2024, 1, 1, 0, 0), new DateTime(2024, 12, 31, 0, 0))

    // Each history row in the period comes with the station id found from its code, in piezometres
    // by default or in qualitometres with qualite.
    assertEquals(Seq(("BSS001", 1.0, Some(1))), dao.getHistory(start, end).map(h => (h.code, h.num, h.stationId)))
    assertEquals(Seq(("Q002", 1.0, Some(2))), dao.getHistory(start, end, qualite = true).map(h => (h.code, h.num, h.stationId)))
    assertEquals(Some("QESOUT_1.xml"), dao.findHistory(1).flatMap(_.fileName))
    assertEquals((1, 0), (dao.isAdesQualite(1), dao.isAdesQualite(2)))
    // Both journal lines of execution 10 for BSS001 come back, and each carries job 1 through
    // jobs_execution.
    assertEquals(Seq(Some(1L), Some(1L)), dao.getExportLog(10, "BSS001").map(_.jobId))

    // Stations 1 and 3 are requested with network 5. Only station 1 comes back, and station 3 has
    // no network link, measures or history.
    val overview = dao.getExportOverview(start, end, Some(Seq(1, 3)), Some(5))
    assertEquals(Seq((1, Some("BSS001"), Some("Paris"), Some(1))), overview.map(o => (o.stationId, o.code, o.townName, o.num)))
    val o = overview.head
    // Start and end are the first and last type -1 measures, 3 January and 5 March.
    same(jan3, o.startDate)
    same(d5, o.endDate)
    // Execution 10 logged a success and an error and gets status 3, while execution 11 logged only
    // a success and gets 1.
    assertEquals((Some(10L), Some(3), Some(11L), Some(1), Some(10L), Some(3)),
      (o.exportExecutionId, o.exportStatus, o.ackExecutionId, o.ackStatus, o.lastExecutionId, o.lastStatus))
  }

  @Test def inactiveFlagJournalsNothing(): Unit = {
    clean()
    TestInjector.sql("insert into parametres (identifiant, module, valeur) values ('QESOUTisActive', 'SIEAU', 'false')")
    try {
      // The flag is read when the DAO is built, so a new one sees it.
      val inactive = new AnormQuesoutExportJournalDao()(db)
      // The DAO built while the flag is false writes no row and returns the given date unchanged.
      assertEquals((0, d10), inactive.updateJournal(d10, "BSS001", "u", "c", None, false))
    } finally clean()
    assertEquals(Seq(), dao.getAllUnsent())
  }
}
