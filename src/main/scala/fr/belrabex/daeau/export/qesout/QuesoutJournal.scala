package fr.belrabex.daeau.export.qesout

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * One row of ades_journalisation(_qualite).
 * @param code BSS code of the station (identifiant)
 * @param oldestUpdate date of the oldest change to export for this row (its own date_effet, by which
 *                     setSendDate finds the row again)
 * @param sendDate date the row was sent (date_envoi), None while unsent
 * @param oldestUpdateWithSent smallest date_effet of the code over sent and unsent rows
 */
case class QuesoutJournal(code: String,
                          oldestUpdate: Option[DateTime],
                          sendDate: Option[DateTime],
                          oldestUpdateWithSent: Option[DateTime])

object QuesoutJournal {
  implicit val format: Format[QuesoutJournal] = Jsonx.formatCaseClass[QuesoutJournal]

  val parser: RowParser[QuesoutJournal] = {
    get[String]("identifiant") ~
      get[Option[DateTime]]("date_effet") ~
      get[Option[DateTime]]("date_envoi") ~
      get[Option[DateTime]]("oldestupdatewithsent") map {
      case code ~ oldestUpdate ~ sendDate ~ oldestUpdateWithSent =>
        QuesoutJournal(code, oldestUpdate, sendDate, oldestUpdateWithSent)
    }
  }
}
