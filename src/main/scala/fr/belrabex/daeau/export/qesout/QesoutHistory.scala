/*
 * Represents one export history row: a sending of a station's measures over a period, with the
 * dates it was sent, failed, integrated or cancelled, the user and file, and the job and
 * acknowledgement executions linked to it. The companion gives a JSON format and a by-name row
 * parser. QuesoutJournalDao returns these values from getHistory and findHistory.
 */
package fr.belrabex.daeau.export.qesout

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * One row of ades_historique(_qualite) with the id of the piezometer having its BSS code.
 */
case class QesoutHistory(code: String,
                         num: Double,
                         startDate: Option[DateTime],
                         endDate: Option[DateTime],
                         sendDate: Option[DateTime],
                         failDate: Option[DateTime],
                         integrationDate: Option[DateTime],
                         cancelDate: Option[DateTime],
                         login: Option[String],
                         fileName: Option[String],
                         jobExecutionId: Option[Long],
                         ackExecutionId: Option[Long],
                         updateDate: Option[DateTime],
                         comment: Option[String],
                         stationId: Option[Int])

object QesoutHistory {
  implicit val format: Format[QesoutHistory] = Jsonx.formatCaseClass[QesoutHistory]

  val parser: RowParser[QesoutHistory] = {
    // codebss and num are the only required columns; a null in either makes the row fail, while
    // every other null becomes None, including codepiezometre for stationId.
    get[String]("codebss") ~
      get[Double]("num") ~
      get[Option[DateTime]]("date_debut") ~
      get[Option[DateTime]]("date_fin") ~
      get[Option[DateTime]]("date_envoi") ~
      get[Option[DateTime]]("date_echec") ~
      get[Option[DateTime]]("date_integration") ~
      get[Option[DateTime]]("date_annulation") ~
      get[Option[String]]("login") ~
      get[Option[String]]("nomfichier") ~
      get[Option[Long]]("jobexecutionid") ~
      get[Option[Long]]("ackexecutionid") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("commentaire") ~
      get[Option[Int]]("codepiezometre") map {
      // Fifteen values are matched by position, and eight are Option[DateTime], so the chain and
      // this pattern must keep the same order or dates land in the wrong fields.
      case code ~ num ~ startDate ~ endDate ~ sendDate ~ failDate ~ integrationDate ~ cancelDate ~ login ~ fileName ~
        jobExecutionId ~ ackExecutionId ~ updateDate ~ comment ~ stationId =>
        QesoutHistory(code, num, startDate, endDate, sendDate, failDate, integrationDate, cancelDate, login, fileName,
          jobExecutionId, ackExecutionId, updateDate, comment, stationId)
    }
  }
}
