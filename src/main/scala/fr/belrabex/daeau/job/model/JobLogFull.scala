/*
 * Carries a jobs_journal row together with the id of its job, the shape that
 * QuesoutJournalDao.getExportLog returns for one station's export log.
 */
package fr.belrabex.daeau.job.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * A jobs_journal row with the id of the job of its execution (None when the execution is gone).
 */
case class JobLogFull(jobId: Option[Long],
                      jobExecutionId: Long,
                      date: Option[DateTime],
                      value: Option[String],
                      status: String,
                      station: Option[String],
                      fileName: Option[String])

object JobLogFull {
  implicit val format: Format[JobLogFull] = Jsonx.formatCaseClass[JobLogFull]

  /**
   * job_id is optional, so a log whose execution no longer exists still parses with None;
   * commentaire and job_execution_id must be non-null.
   */
  val parser: RowParser[JobLogFull] = {
    get[Option[Long]]("job_id") ~
      get[Long]("job_execution_id") ~
      get[Option[DateTime]]("execution_timestamp") ~
      get[Option[String]]("valeur") ~
      get[String]("commentaire") ~
      get[Option[String]]("station") ~
      get[Option[String]]("nomfichier") map {
      // The field order differs from JobLog, with date and value before status, so chain and
      // pattern must stay aligned when either changes.
      case jobId ~ jobExecutionId ~ date ~ value ~ status ~ station ~ fileName =>
        JobLogFull(jobId, jobExecutionId, date, value, status, station, fileName)
    }
  }
}
