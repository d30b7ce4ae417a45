/*
 * Declares the journal and history operations of QESOUT exports to ADES. The journal keeps each
 * station's oldest pending change, and getAllUnsent and getAllSentWaitingAck list its entries by
 * send state. setSendDate records a sending and returns a history number, which positiveAck or
 * negativeAck later take with the send date. History, job logs and a per-station overview are read
 * back. The qualite flag picks the quality tables, and the WC variants take an implicit Connection
 * so a caller can run them inside its own transaction.
 */
package fr.belrabex.daeau.export.qesout

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.job.model.JobLogFull
import org.joda.time.DateTime

/**
 * Manage the journal of synchronisation between Da'Eau and ADES (QESOUT exports).
 * qualite selects the quality tables (ades_journalisation_qualite, ades_historique_qualite).
 */
@ImplementedBy(classOf[AnormQuesoutExportJournalDao])
trait QuesoutJournalDao {

  /** Keep the oldest pending update date of the station; returns (rows written, pending date) */
  def updateJournalWC(oldestUpdate: DateTime, bssCode: String, user: String, comment: String,
                      jobExecutionId: Option[Long], qualite: Boolean)(implicit c: Connection): (Int, DateTime)

  /**
   * Same journal update by BSS code as updateJournalWC, without a caller connection; the result
   * pair keeps the same meaning.
   */
  def updateJournal(oldestUpdate: DateTime, bssCode: String, user: String, comment: String,
                    jobExecutionId: Option[Long], qualite: Boolean): (Int, DateTime)

  /**
   * Identifies the station by its numeric id instead of its BSS code.
   */
  def updateJournal(oldestUpdate: DateTime, stationId: Int, user: String, comment: String,
                    jobExecutionId: Option[Long], qualite: Boolean): (Int, DateTime)

  def updateJournalWC(oldestUpdate: DateTime, stationId: Int, user: String, comment: String,
                      jobExecutionId: Option[Long], qualite: Boolean)(implicit c: Connection): (Int, DateTime)

  /** Journal the station from the date of its oldest measure */
  def updateJournalWithHistoric(piezoId: Int, user: String, comment: String,
                                jobExecutionId: Option[Long], qualite: Boolean): (Int, DateTime)

  /**
   * Connection-taking form of updateJournalWithHistoric.
   */
  def updateJournalWithHistoricWC(piezoId: Int, user: String, comment: String, jobExecutionId: Option[Long],
                                  qualite: Boolean)(implicit c: Connection): (Int, DateTime)

  /**
   * Date of the station's oldest measure, None when there is none; updateJournalWithHistoric
   * journals from this date.
   */
  def getOldestMeasureDate(id: Int, qualite: Boolean): Option[DateTime]

  def getOldestMeasureDateWC(id: Int, qualite: Boolean)(implicit c: Connection): Option[DateTime]

  /**
   * Journal entries whose send date is still None; qualite defaults to the standard tables.
   */
  def getAllUnsent(qualite: Boolean = false): Seq[QuesoutJournal]

  /**
   * Entries already sent, so their send date is set, that still wait for an acknowledgement.
   */
  def getAllSentWaitingAck(qualite: Boolean = false): Seq[QuesoutJournal]

  /** Record a sending in the history and the journal; returns the history number */
  def setSendDate(code: String, journalOpt: Option[QuesoutJournal], startDate: DateTime, endDate: DateTime,
                  sendDate: DateTime, user: String, comment: String, jobExecutionId: Option[Long],
                  qualite: Boolean = false): Double

  /**
   * Records a failed sending over the period at failDate; unlike setSendDate it returns no history
   * number.
   */
  def setExportFailed(code: String, startDate: DateTime, endDate: DateTime, failDate: DateTime,
                      user: String, comment: String, jobExecutionId: Option[Long], qualite: Boolean = false): Unit

  /**
   * Settles the sending identified by its history number and send date as accepted.
   */
  def positiveAck(code: String, num: Double, sendDate: DateTime, user: String,
                  comment: String, jobExecutionId: Option[Long], qualite: Boolean = false): Int

  /**
   * History-table counterpart of positiveAck, with the same arguments.
   */
  def positiveAckHistory(code: String, num: Double, sendDate: DateTime, user: String, comment: String,
                         jobExecutionId: Option[Long], qualite: Boolean = false): Int

  /**
   * Settles the sending identified by num and sendDate as rejected.
   */
  def negativeAck(code: String, num: Double, sendDate: DateTime, user: String,
                  comment: String, jobExecutionId: Option[Long], qualite: Boolean = false): Int

  def negativeAckHistory(code: String, num: Double, sendDate: DateTime, user: String, comment: String,
                         jobExecutionId: Option[Long], qualite: Boolean = false): Int

  def getHistory(startDate: DateTime, endDate: DateTime, qualite: Boolean = false): Seq[QesoutHistory]

  /**
   * Job logs of one export execution restricted to one station code.
   */
  def getExportLog(jobExecutionId: Long, stationCode: String): Seq[JobLogFull]

  /**
   * stationIds and network are optional filters; each row carries the worst statuses coded 3
   * error, 2 warning, 1 success, 0 other.
   */
  def getExportOverview(startDate: DateTime, endDate: DateTime, stationIds: Option[Seq[Int]],
                        network: Option[Int]): Seq[ExportOverviewSQL]

  /**
   * Finds a history row by its number, the Double that setSendDate returns.
   */
  def findHistory(num: Double): Option[QesoutHistory]

  /** @return the number of quality journal rows with this num */
  def isAdesQualite(num: Double): Int
}
