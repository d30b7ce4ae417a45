/*
 * Links a PAR id to a survey id, read from SQL rows by an Anorm parser and converted to and from
 * JSON.
 */
package fr.belrabex.daeau.agri_mobile.par.domain

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import play.api.libs.json.Format

case class LinkPARSurvey(idPAR: Long, idSurvey: Long)

object LinkPARSurvey {
  implicit val parser: RowParser[LinkPARSurvey] =
    // Takes the survey id from the "idenquete" column; parsing fails if either column is missing
    // or not a Long.
    get[Long]("idpar") ~ get[Long]("idenquete") map {
      case idPAR ~ idSurvey =>
        LinkPARSurvey(idPAR, idSurvey)
    }
  // JSON
  implicit val writer: Format[LinkPARSurvey] = Jsonx.formatCaseClass[LinkPARSurvey]
}
