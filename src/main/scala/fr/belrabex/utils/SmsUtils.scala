/*
 * Sends SMS messages through an HTTP gateway and records each recipient in a send-log table. The
 * stored smsSettings parameter chooses the provider. Each sending path first inserts a log row
 * with ongoing status and posts a JSON body. It then marks the row sent when the reply's status
 * field is 200, and error otherwise. The sendEthic paths first normalise numbers with formatNumero
 * to ten digits and rewrite the leading 0 as +33, while the smsFactor path posts numbers as given.
 * The job-aware paths also write outcomes to the job log through JobLogUtil.
 */
package fr.belrabex.utils

import javax.inject.Inject

import fr.belrabex.daeau.administration.itf.SieauParametersDao
import fr.belrabex.daeau.log.constants.CmsSendLogContant
import fr.belrabex.daeau.log.itf.CmsSendLogDao
import fr.belrabex.daeau.log.model.CmsSendLog
import fr.belrabex.rabbitmq.util.{JobLogUtil, LogUtil}
import org.joda.time.DateTime
import play.api.libs.json.{JsValue, Json}
import play.api.libs.ws.WSClient

/**
 * All constructor dependencies are implicit. The parameter DAO supplies the provider choice and
 * credentials, the send-log DAO keeps one row per recipient, and logUtil receives the application
 * log lines.
 */
class SmsUtils @Inject()(implicit ws : WSClient, sieauParametersDao: SieauParametersDao,
                         cmsSendLogDao: CmsSendLogDao, logUtil: LogUtil) {

  /**
   * smsFactor sends one request per number, while sendEthic sends one batch request for all
   * numbers. jobExecutionId is stored on each log row, and code only matters for the job log. Any
   * smsSettings value other than these two names matches no case and throws a MatchError.
   */
  def sendSms(smsMessage: String, numeros: Seq[String], jobExecutionId: Option[Long] = None,
              code: Option[String] = None): Unit = {

    sieauParametersDao.getValue("smsSettings") match {
      case Some("smsFactor") =>
        val smsToken = sieauParametersDao.getValue("smsToken")
        // smsToken.get throws when the smsToken parameter is absent, before any number is sent.
        // Each number gets its own row and request, and a request failure for one number does not
        // stop the others because sendSMStoSmsFactor catches errors from its request.
        numeros.foreach(num => sendSMStoSmsFactor(num, smsMessage, smsToken.get, jobExecutionId))
      case Some("sendEthic") =>
        val smsId = sieauParametersDao.getValue("smsId")
        val smsToken = sieauParametersDao.getValue("smsToken")
        // a single invalid number aborts the whole sending
        val numerosParseToSendEthic = numeros.map(numero => formatNumero(numero) match {
          // Example: "06 12 34 56 78" becomes 0612345678 in formatNumero, then drop(1) removes the
          // 0 and this gives +33612345678.
          case Right(num) => "+33" + num.drop(1)
          // The return inside the map lambda leaves sendSms itself, so no row is inserted and
          // nothing is posted. formatNumero has already logged the bad number.
          case Left(err) => return
        })
        val date = DateTime.now()
        // All rows share one timestamp and are inserted before the request, so they exist in
        // ongoing status while the gateway is called.
        val cmsSendLogs: Seq[CmsSendLog] = numerosParseToSendEthic.map(phoneNumber => {
          CmsSendLog(-1, date, phoneNumber, None, CmsSendLogContant.STATUS_ONGOING,
            jobExecutionId, None, None, None)
        })
        cmsSendLogDao.insertAll(cmsSendLogs)
        logUtil.info(s"Send sms via sendEthic to ${numerosParseToSendEthic.mkString(", ")}")
        val body = Json.obj(
          "infosOperation" -> Json.obj(
            "name" -> smsMessage,
            "subject" -> smsMessage,
            "listContacts" -> numerosParseToSendEthic
          ),
          "key"-> smsToken,
          "numAccount" -> smsId
        )

        // One request carries the whole contact list, and the message text is sent as both name
        // and subject.
        val sent = WSUtil.postAqua6BO[JsValue]("https://sms-gateway.example/services/sms/createOperationAndLauchSendEthic",
          body.toString()) match {

          // With no reply, the rows keep their ongoing status and sent is false.
          case None =>
            logUtil.error(s"Error sending SMS via sendEthic API: no result from Aqua6BO")
            false
          case Some(result) =>
            // Unlike the single-number methods, this call has no try/catch. A reply without an
            // integer status field makes as[Int] throw out of sendSms.
            if((result \ "status").as[Int] == 200){
              cmsSendLogDao.updateAllStatus(cmsSendLogs, CmsSendLogContant.STATUS_SENDED)
              logUtil.info(s"SMS successfully sent via sendEthic to : $numerosParseToSendEthic")
              true
            } else {
              cmsSendLogDao.updateAllStatus(cmsSendLogs, CmsSendLogContant.STATUS_ERROR)
              logUtil.error(s"Error sending SMS via sendEthic API: ${result \ "status"}")
              false
            }
        }
        if(sent) logUtil.info(s"SMS successfully sent via sendEthic to : ${numerosParseToSendEthic.mkString(", ")}")
        // The job log needs both the execution id and the code; with only the id, nothing is
        // logged to the job. A failed sending logs nothing here.
        if(sent && jobExecutionId.isDefined && code.isDefined)
          JobLogUtil.log(jobExecutionId.get, JobLogUtil.INFO,
            s"SMS successfully sent via sendEthic to : ${numerosParseToSendEthic.mkString(", ")}", code.get)

      // Reached when smsSettings is unset. The job warning is written with an empty code, since no
      // code is required on this path.
      case None =>
        logUtil.error("Job smsSetting NotFound")
        if(jobExecutionId.isDefined)
          JobLogUtil.log(jobExecutionId.get, JobLogUtil.WARNING, "Job smsSetting NotFound", "")
    }
  }

  /**
   * Logs the raw, unformatted number with ongoing status before posting, so the row exists even if
   * the request fails.
   */
  def sendSMStoSmsFactor(numero: String, smsMessage: String, smsToken: String,
                         jobExecutionId: Option[Long] = None): Unit = {

    val date = DateTime.now()
    val cmsSendLog = CmsSendLog(-1, date, numero, None, CmsSendLogContant.STATUS_ONGOING,
      jobExecutionId, None, None, None)
    cmsSendLogDao.insert(cmsSendLog)

    val body = Json.obj(
      "message" -> Json.obj(
        "message" -> smsMessage,
        "number"-> numero
      ),
      "token" -> smsToken
    )

    try {
      WSUtil.postAqua6BO[JsValue]("https://sms-gateway.example/services/sms?api=smsFactor",
        body.toString()) match {

        // No reply leaves the row ongoing. Only a reply or an exception changes its status.
        case None =>
          logUtil.error(s"Error sending SMS via smsFactor : no result from Aqua6BO")
        case Some(result) =>
          if((result \ "status").as[Int] == 200){
            cmsSendLogDao.updateStatus(cmsSendLog, CmsSendLogContant.STATUS_SENDED)
            logUtil.info(s"SMS successfully sent via SMSFactor to : $numero")
          } else {
            cmsSendLogDao.updateStatus(cmsSendLog, CmsSendLogContant.STATUS_ERROR)
            logUtil.error(s"Error sending SMS via SMSFactor : ${result \ "status"}")
          }
      }
    } catch {
      // Any exception from the request or from reading status marks the row as error.
      case e : Exception =>
        cmsSendLogDao.updateStatus(cmsSendLog, CmsSendLogContant.STATUS_ERROR)
        logUtil.error("Error sms SmsFactor :\n" + e.getMessage)
        Json.obj( "error" -> 400, "message" -> e.getMessage)
    }
  }

  /**
   * Single-number sendEthic send without job context: the row has no job id, and messages go only
   * to logUtil. An invalid number returns before any row is inserted.
   */
  def sendSMStoSendEthic(numero: String, smsMessage: String, smsId: String, smsToken: String): Unit = {
    val numeroParseToSendEthic = formatNumero(numero) match {
      case Right(num) => "+33" + num.drop(1)
      case Left(err) => return
    }
    val body = Json.obj(
      "message" -> Json.obj(
        "message" -> smsMessage,
        "number"-> numeroParseToSendEthic
      ),
      "numAccount" -> smsId,
      "key"-> smsToken
    )
    logUtil.info("Body for Aqua6BO to send SMS : " + body)

    val date = DateTime.now()
    val cmsSendLog = CmsSendLog(-1, date, numeroParseToSendEthic, None, CmsSendLogContant.STATUS_ONGOING,
      None, None, None, None)
    cmsSendLogDao.insert(cmsSendLog)

    try {
      WSUtil.postAqua6BO[JsValue]("https://sms-gateway.example/services/sms?api=sendEthic", body.toString()) match {
        case None =>
          logUtil.error(s"Error sending SMS via sendEthic API: no result from Aqua6BO")
        case Some(result) =>
          if((result \ "status").as[Int] == 200){
            cmsSendLogDao.updateStatus(cmsSendLog, CmsSendLogContant.STATUS_SENDED)
            logUtil.info(s"SMS successfully sent via sendEthic to : $numero")
          } else {
            cmsSendLogDao.updateStatus(cmsSendLog, CmsSendLogContant.STATUS_ERROR)
            logUtil.error(s"Error sending SMS via sendEthic API: ${result \ "status"}")
          }
      }
    } catch {
      case e : Exception =>
        cmsSendLogDao.updateStatus(cmsSendLog, CmsSendLogContant.STATUS_ERROR)
        logUtil.error(s"aqua6bo sms [num : $numeroParseToSendEthic] : " + e.getMessage)
        Json.obj( "error" -> 400, "message" -> e.getMessage)
    }
  }

  /**
   * Job variant of sendSMStoSendEthic: the row carries the job id, and each outcome goes to the
   * job log under code instead of logUtil. The outer try also covers formatting, insertion and
   * body building; an error caught there changes no row status.
   */
  def sendSMStoSendEthicJob(numero: String, smsMessage: String, smsId: String, smsToken: String, jobExecutionId: Long,
                            code : String): Unit = {
    try {
      val numeroParseToSendEthic = formatNumero(numero) match {
        case Right(num) => "+33" + num.drop(1)
        // This return is a plain method return, not inside a closure, so the outer catch does not
        // intercept it.
        case Left(_) => return
      }
      val date = DateTime.now()
      val cmsSendLog = CmsSendLog(-1, date, numeroParseToSendEthic, None, CmsSendLogContant.STATUS_ONGOING,
        Some(jobExecutionId), None, None, None)
      cmsSendLogDao.insert(cmsSendLog)

      val body = Json.obj(
        "message" -> Json.obj(
          "message" -> smsMessage,
          "number" -> numeroParseToSendEthic
        ),
        "numAccount" -> smsId,
        "key" -> smsToken
      )
      JobLogUtil.log(jobExecutionId, JobLogUtil.INFO, "Body for Aqua6BO to send SMS : " + body, code)

      try {
        WSUtil.postAqua6BO[JsValue]("https://sms-gateway.example/services/sms?api=sendEthic",
          body.toString()) match {
          // No reply only writes a warning, and the row stays ongoing.
          case None =>
            JobLogUtil.log(jobExecutionId, JobLogUtil.WARNING,
              "Error sending SMS via sendEthic API: no return from Aqua6BO", code)
          case Some(result) =>
            if ((result \ "status").as[Int] == 200) {
              cmsSendLogDao.updateStatus(cmsSendLog, CmsSendLogContant.STATUS_SENDED)
              JobLogUtil.log(jobExecutionId, JobLogUtil.INFO,
                s"SMS successfully sent via sendEthic to : $numeroParseToSendEthic", code)
            } else {
              cmsSendLogDao.updateStatus(cmsSendLog, CmsSendLogContant.STATUS_ERROR)
              JobLogUtil.log(jobExecutionId, JobLogUtil.WARNING,
                s"Error sending SMS via sendEthic API: ${result \ "status"}", code)
            }
        }
      } catch {
        case e : Exception =>
          cmsSendLogDao.updateStatus(cmsSendLog, CmsSendLogContant.STATUS_ERROR)
          JobLogUtil.log(jobExecutionId, JobLogUtil.WARNING,
            s"aqua6bo sms [num : $numeroParseToSendEthic] : " + e.getMessage, code)
          Json.obj( "error" -> 400, "message" -> e.getMessage)
      }
    } catch {
      case e: Exception =>
        JobLogUtil.log(jobExecutionId, JobLogUtil.WARNING,
          "Error sending SMS via sendEthic API:\n" + e.getMessage, code)
        Left(Json.obj( "error" -> 500, "message" -> (s"Error sending SMS $numero: " + e.getMessage)).toString())
    }
  }

  /**
   * Strips every non-digit, then accepts ten digits as they are, or eleven digits starting with 33
   * by replacing the 33 with 0. For example, "+33 6 12 34 56 78" cleans to 33612345678 and becomes
   * 0612345678. Anything else is logged and returned as a Left holding a JSON error string.
   */
  def formatNumero(numero: String): Either[String, String] = {
    val cleaned = numero.replaceAll("[^\\d]", "")

    // Ten digits pass without any check on the first digit, so 1234567890 is returned unchanged.
    if (cleaned.length == 10) {
      Right(cleaned)
    } else if (cleaned.startsWith("+33") && cleaned.length == 12) {
      Right("0" + cleaned.substring(3))
    } else if (cleaned.startsWith("33") && cleaned.length == 11) {
      Right("0" + cleaned.substring(2))
    } else {
      val errorMessage = s"Invalid phone number : $numero"
      logUtil.error(errorMessage)
      Left(Json.obj("error" -> 400, "message" -> errorMessage).toString())
    }
  }
}
