/*
 * Models a journal entry with an optional date, comment, user, function and code, read from SQL
 * rows by the Anorm parser and converted to and from JSON by the implicit format.
 */
package fr.belrabex.daeau.administration.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

case class Journal (date: Option[DateTime], comment: Option[String], user: Option[String], function: Option[String] = None, code: Option[String] = None)
object Journal{
  implicit val format: Format[Journal] = Jsonx.formatCaseClass[Journal]

  implicit val parser: RowParser[Journal] = {
    // Columns are read by position from 1, so the query must select date, comment, user, function
    // and code in that order; a SQL null in any of them yields None.
    get[Option[DateTime]](1) ~
      get[Option[String]](2) ~ get[Option[String]](3) ~ get[Option[String]](4) ~ get[Option[String]](5) map {
      case date ~ comment ~ user ~ function ~ code=>
        Journal(
          date,
          comment,
          user,
          function,
          code
        )
    }
  }
}
