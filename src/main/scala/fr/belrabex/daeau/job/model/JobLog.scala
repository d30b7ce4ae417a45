/*
 * Maps one jobs_journal row to JobLog and gives it a JSON format; JobLogsDao inserts and returns
 * these values.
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
 * One row of jobs_journal. status is the level (error, warning, success, info...).
 */
case class JobLog(status: String,
                  value: Option[String],
                  date: Option[DateTime],
                  station: Option[String],
                  jobExecutionId: Long,
                  fileName: Option[String] = None)

object JobLog {
  implicit val format: Format[JobLog] = Jsonx.formatCaseClass[JobLog]

  /**
   * The status comes from the commentaire column and must be non-null, as must job_execution_id;
   * fileName defaults to None only when a JobLog is built by hand, because the parser always reads
   * nomfichier.
   */
  val parser: RowParser[JobLog] = {
    get[String]("commentaire") ~
      get[Option[String]]("valeur") ~
      get[Option[DateTime]]("execution_timestamp") ~
      get[Option[String]]("station") ~
      get[Long]("job_execution_id") ~
      get[Option[String]]("nomfichier") map {
      case status ~ value ~ date ~ station ~ jobExecutionId ~ fileName =>
        JobLog(status, value, date, station, jobExecutionId, fileName)
    }
  }
}
