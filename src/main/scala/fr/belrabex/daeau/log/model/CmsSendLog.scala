package fr.belrabex.daeau.log.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * One sending (mail or SMS) to one recipient. cmsId is -1 when the sending belongs to no cms.
 * A row is identified by (cmsId, date, recipient).
 */
case class CmsSendLog(cmsId: Long,
                      date: DateTime,
                      recipient: String,
                      login: Option[String],
                      status: Int,
                      jobExecutionId: Option[Long],
                      contactCode: Option[Long],
                      errorCode: Option[Int],
                      errorMessage: Option[String])

object CmsSendLog {
  implicit val format: Format[CmsSendLog] = Jsonx.formatCaseClass[CmsSendLog]
}
