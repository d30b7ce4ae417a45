/*
 * Holds a jobs_journal row without its execution id, the shape JobLogsDao.getByJobExecutionIdLight
 * returns for its limited log listing.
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
 * A jobs_journal row without its execution id.
 */
case class JobLogLight(status: String,
                       value: Option[String],
                       date: Option[DateTime],
                       station: Option[String],
                       fileName: Option[String])

object JobLogLight {
  implicit val format: Format[JobLogLight] = Jsonx.formatCaseClass[JobLogLight]

  /**
   * Uses the same columns as JobLog's parser minus job_execution_id, so a query need not select
   * that column; commentaire is the only required one.
   */
  val parser: RowParser[JobLogLight] = {
    get[String]("commentaire") ~
      get[Option[String]]("valeur") ~
      get[Option[DateTime]]("execution_timestamp") ~
      get[Option[String]]("station") ~
      get[Option[String]]("nomfichier") map {
      case status ~ value ~ date ~ station ~ fileName =>
        JobLogLight(status, value, date, station, fileName)
    }
  }
}
