/*
 * Represents one job row: name, cron planning, owner login, parameters, type, next job of its
 * chain and managers. The companion gives a JSON format and a parser that reads columns by name.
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
 * cron holds the planification column and managers the codegestionnaires column; jobNextId is the
 * link that JobDao.updateJobNext sets.
 */
case class Job(id: Long,
               name: Option[String],
               description: Option[String],
               cron: Option[String],
               login: Option[String],
               parameters: Option[String],
               jobType: Option[String],
               jobNextId: Option[Long],
               managers: Option[String],
               updateDate: Option[DateTime])

object Job {
  implicit val format: Format[Job] = Jsonx.formatCaseClass[Job]

  val parser: RowParser[Job] = {
    // Read by name, so the archiving query can build rows of the same shape (jobnextid 0, datemaj null).
    get[Long]("id") ~
      get[Option[String]]("nom") ~
      get[Option[String]]("description") ~
      get[Option[String]]("planification") ~
      get[Option[String]]("login") ~
      get[Option[String]]("parametres") ~
      get[Option[String]]("job_type") ~
      get[Option[Long]]("jobnextid") ~
      get[Option[String]]("codegestionnaires") ~
      get[Option[DateTime]]("datemaj") map {
      // Only id is required; a jobnextid of 0 from the archiving rows becomes Some(0), not None,
      // and a null datemaj becomes None.
      case id ~ name ~ description ~ cron ~ login ~ parameters ~ jobType ~ jobNextId ~ managers ~ updateDate =>
        Job(id, name, description, cron, login, parameters, jobType, jobNextId, managers, updateDate)
    }
  }
}
