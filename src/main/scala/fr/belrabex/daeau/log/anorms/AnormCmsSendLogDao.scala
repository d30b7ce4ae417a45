/*
 * Writes and updates cms_envois rows recording sends of a cms. Single calls use one pooled
 * connection. The All variants run every row in one transaction, so a failure rolls back the whole
 * batch. The private WC methods hold the SQL shared by both paths.
 */
package fr.belrabex.daeau.log.anorms

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.log.itf.CmsSendLogDao
import fr.belrabex.daeau.log.model.CmsSendLog
import javax.inject.Inject
import play.api.db.Database

class AnormCmsSendLogDao @Inject()(database: Database) extends CmsSendLogDao {

  override def insert(cmsSendLog: CmsSendLog): Int = database.withConnection { implicit c =>
    insertWC(cmsSendLog)
  }

  /**
   * Sums per-row counts: three logs inserted give 3, and an empty Seq gives 0 without running any
   * statement.
   */
  override def insertAll(cmsSendLogs: Seq[CmsSendLog]): Int = database.withTransaction { implicit c =>
    cmsSendLogs.map(insertWC).sum
  }

  override def updateStatus(cmsSendLog: CmsSendLog, status: Int): Int = database.withConnection { implicit c =>
    updateStatusWC(cmsSendLog, status)
  }

  override def updateAllStatus(cmsSendLogs: Seq[CmsSendLog], status: Int): Int = database.withTransaction { implicit c =>
    cmsSendLogs.map(log => updateStatusWC(log, status)).sum
  }

  private def insertWC(log: CmsSendLog)(implicit c: Connection): Int = {
    // The Joda date is converted to a java.util.Date so it binds as a JDBC timestamp.
    SQL"""INSERT INTO cms_envois (cmsid, dateenvoi, destinataire, login, statut, jobexecutionid, codecontact, codeerreur, messageerreur)
          VALUES (${log.cmsId}, ${log.date.toDate}, ${log.recipient}, ${log.login}, ${log.status}, ${log.jobExecutionId},
                  ${log.contactCode}, ${log.errorCode}, ${log.errorMessage})""".executeUpdate()
  }

  private def updateStatusWC(log: CmsSendLog, status: Int)(implicit c: Connection): Int = {
    // A row is matched on cms id, send date and recipient together; rows sharing all three are
    // updated at once, so the count can exceed one.
    SQL"""UPDATE cms_envois SET statut = $status
          WHERE cmsid = ${log.cmsId} AND dateenvoi = ${log.date.toDate} AND destinataire = ${log.recipient}""".executeUpdate()
  }
}
