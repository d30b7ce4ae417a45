/*
 * Sends one email batch through an external mail backoffice and records a delivery state for each
 * recipient. It reads the sender and account credentials from the parameter store and inserts one
 * ongoing log row per address. It then posts a JSON operation and, depending on the returned
 * status, moves all those rows to sent or error.
 */
package fr.belrabex.utils

import javax.inject.Inject

import fr.belrabex.rabbitmq.util.LogUtil
import fr.belrabex.daeau.administration.itf.SieauParametersDao
import fr.belrabex.daeau.log.constants.CmsSendLogContant
import fr.belrabex.daeau.log.itf.CmsSendLogDao
import fr.belrabex.daeau.log.model.CmsSendLog
import org.joda.time.DateTime
import play.api.libs.json.Json
import play.api.libs.ws.WSClient

class MailUtils @Inject()(implicit ws: WSClient,
                          sieauParametersDao: SieauParametersDao,
                          cmsSendLogDao: CmsSendLogDao,
                          logUtil: LogUtil) {

  def sendMailSendEhic(emails: Seq[String], subject: String, message: String,
                         cmsIdOpts: Option[Long] = None): Unit = {
    // Without a cms id, every log row is stored with -1.
    val cmsId = cmsIdOpts.getOrElse(-1L)
    implicit val date: DateTime = DateTime.now
    val smsId = sieauParametersDao.getValue("smsId")
    val smsToken = sieauParametersDao.getValue("smsToken")
    val userSendEthicMail = sieauParametersDao.getValue("userSendEthicMail")
    val cmsSendLogs: Seq[CmsSendLog] = (for(email <- emails) yield CmsSendLog(
      cmsId,
      date,
      email,
      None,
      CmsSendLogContant.STATUS_ONGOING,
      None,
      None,
      None,
      None
    ))
    // Rows are inserted before the HTTP call, so the later status updates have rows to act on.
    cmsSendLogDao.insertAll(cmsSendLogs)

    logUtil.info(s"Send mail via sendEthic from $userSendEthicMail to $emails")

    // In the HTML body, double quotes become single quotes and backslashes are removed before it
    // is embedded in the JSON.
    val body = Json.obj(
      "infosOperation" -> Json.obj(
        "name" -> subject,
        "subject" -> subject,
        "fromName" -> userSendEthicMail,
        "fromMail" -> userSendEthicMail,
        "replyTo" -> userSendEthicMail,
        "html" -> message.replace("\"", "'").replace("\\", ""),
        "listContacts" -> emails
      ),
      "key" -> smsToken,
      "numAccount" -> smsId
    )

    WSUtil.postAqua6BO("https://mail-backoffice.example/services/mail/createOperationAndLauchSendEthic", body.toString()) match {
      // With no response at all, the rows are not updated and keep their ongoing status.
      case None => logUtil.error("Error sending Emails via sendEthic : no result from Aqua6BO")
      // Only a status field equal to 200 in the response body counts as success. `as[Int]` throws
      // if that field is missing or not a number.
      case Some(result) => if((result \ "status").as[Int] == 200) {
        cmsSendLogDao.updateAllStatus(cmsSendLogs,CmsSendLogContant.STATUS_SENDED)
        logUtil.info(s"Emails successfully sent via sendEthic to : $emails")
      }else{
        cmsSendLogDao.updateAllStatus(cmsSendLogs,CmsSendLogContant.STATUS_ERROR)
        logUtil.error("Error sending email via sendEthic : " + (result \ "status"))
      }
    }

    logUtil.info(s"Mail sent from $userSendEthicMail to $emails")
  }
}
