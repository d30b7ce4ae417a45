/*
 * Represents a message attached to a CMS entry and supplies a Play JSON format plus an Anorm row
 * parser that builds it from a SQL result row.
 */
package fr.belrabex.daeau.cms.domain

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.~
import anorm.SqlParser.get
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

case class CmsMessage(id: Long,
                      cmsId: Long,
                      message: Option[String],
                      archive: Option[Boolean],
                      author: Option[String],
                      dateMessage: Option[DateTime],
                      dateArchive: Option[DateTime])

object CmsMessage {
  implicit val format: Format[CmsMessage] = Jsonx.formatCaseClass[CmsMessage]

  val parser = {
    // Column names must match the query's result labels; "auteur" feeds author, and only id and
    // cmsId are non-optional, so a null in either fails the row parse.
    get[Long]("id") ~
    get[Long]("cmsId") ~
      get[Option[String]]("message") ~
      get[Option[Boolean]]("archive") ~
      get[Option[String]]("auteur") ~
      get[Option[DateTime]]("datemessage") ~
      get[Option[DateTime]]("datearchive") map {
      // The pattern takes the values in the same order as the ~ chain above.
      case id ~ cmsId ~ message ~ archive ~ author ~ dateMessage ~ dateArchive =>
        CmsMessage(id, cmsId, message, archive, author, dateMessage, dateArchive)
    }
  }
}
