/*
 * Reads and writes rows of the jobs_journal table through Anorm, using an injected Play Database.
 * The public methods open their own connection and delegate to the matching WC variants. Those
 * variants take an implicit connection, so callers can run several queries on one connection. Rows
 * are keyed by job_execution_id. Reads map rows to JobLog or JobLogLight, distinct status strings,
 * or per-station severity pairs.
 */
package fr.belrabex.daeau.job.anorms

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.job.itf.JobLogsDao
import fr.belrabex.daeau.job.model.{JobLog, JobLogLight}
import org.joda.time.DateTime
import play.api.db.Database
import play.api.libs.json.Json

class AnormJobLogsDao @Inject() (implicit database: Database) extends JobLogsDao {

  def insert(jobLog: JobLog): Int = {
    database.withConnection { implicit c =>
      // A log without a date is stamped with the current time at insert.
      val logDate = jobLog.date.map(_.toDate).getOrElse(DateTime.now().toDate)
      SQL"""
                  INSERT INTO jobs_journal (commentaire, valeur, execution_timestamp, station, job_execution_id, nomfichier)
             VALUES (${jobLog.status}, ${jobLog.value}, $logDate, ${jobLog.station},${jobLog.jobExecutionId},${jobLog.fileName})
         """.executeUpdate()
    }
  }
  def deleteByJobExecutionId(jobExecutionId: Long): Boolean = {
    database.withConnection { implicit c =>
      val deleted: Int = SQL"delete from jobs_journal where job_execution_id=$jobExecutionId".executeUpdate()
      // executeUpdate returns a row count, which is never negative, so this returns true even when
      // no row matched.
      deleted >= 0
    }
  }
  override def getByJobExecutionId(jobExecutionId: Long): Seq[JobLog] = {
    database.withConnection { implicit c =>
      getByJobExecutionIdWC(jobExecutionId)
    }
  }

  override def getByJobExecutionIdWC(jobExecutionId: Long)(implicit c: java.sql.Connection): Seq[JobLog] = {
    SQL"Select * from jobs_journal where job_execution_id=$jobExecutionId".as(JobLog.parser.*)
  }

  override def getByJobExecutionIdLight(jobExecutionId: Long, limit: Option[Int] = None): (Seq[JobLogLight], Int) = {
    database.withConnection { implicit c =>
      getByJobExecutionIdWCLight(jobExecutionId, limit)
    }
  }

  override def getByJobExecutionIdWCLight(jobExecutionId: Long, limit: Option[Int] = None)
                                  (implicit c: java.sql.Connection): (Seq[JobLogLight], Int) = {
    // The limit is spliced into the SQL text through #$ rather than bound as a parameter; None
    // adds nothing, and Some(20) appends " LIMIT 20".
    val limitReq = limit.map(" LIMIT " + _).getOrElse("")
    val logs =
      SQL"Select commentaire, valeur, execution_timestamp, station, nomfichier from jobs_journal where job_execution_id=$jobExecutionId order by execution_timestamp desc #$limitReq".as(JobLogLight.parser.*)

    // The count covers every row of the execution whatever the limit, so 50 rows with limit 20
    // give (the 20 newest logs, 50).
    val count =
      SQL"SELECT count(*) from jobs_journal where job_execution_id=$jobExecutionId".as(scalar[Int].single)

    (logs, count)
  }

  override def getStationsInLogs(jobExecutionId: Long): Seq[Seq[Option[Any]]] = {
    database.withConnection { implicit c =>
      // Columns are read by 1-based position: the trimmed station first, then its highest
      // severity.
      val stationStatusParser = get[Option[String]](1) ~ get[Option[Int]](2)
      // Each station gets the worst status among its rows; for example, rows 'success' and
      // 'warning' give 2, and any other comment counts as 0.
      SQL"""
             select trim(station), max(
                case
                    WHEN jobs_journal.commentaire = 'error' then 3
                    WHEN jobs_journal.commentaire = 'warning' then 2
                    WHEN jobs_journal.commentaire = 'success' then 1
                    ELSE 0
                    END
            )  from jobs_journal where job_execution_id = $jobExecutionId group by trim(station)
           """.as(stationStatusParser.*).map(each => Seq(each._1, each._2))
    }
  }

  override def getExecutionAllStatus(jobExecutionId: Long): Seq[String] = {
    database.withConnection { implicit c =>
      getExecutionAllStatusWC(jobExecutionId)
    }
  }

  override def getExecutionAllStatusWC(jobExecutionId: Long)(implicit c: java.sql.Connection): Seq[String] = {
    SQL"Select distinct commentaire from jobs_journal where job_execution_id=$jobExecutionId".as(scalar[String].*)
  }

  def getLogsByExecutionIds(jobExecutionIds: Seq[Long]): Seq[JobLog] = {
    database.withConnection { implicit c =>
      // The ids go as one JSON array string, so Seq(3, 7) becomes "[3,7]". PostgreSQL expands that
      // into text values, which are compared with each row's id cast to text.
      val ids = Json.toJson(jobExecutionIds).toString()
      SQL"""
                 SELECT * FROM jobs_journal
                 WHERE job_execution_id::text IN (
                        SELECT * FROM
                        json_array_elements_text($ids::json))
               """.as(JobLog.parser.*)
    }
  }
}
