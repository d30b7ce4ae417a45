/*
 * Tests SmsUtils against a local back-office HTTP stub, checking the request paths and JSON bodies
 * the stub records, the send-log rows read back through sendLog and the job log lines kept by
 * JobLogUtil. Each test runs inside withBackOffice, which takes back-office settings as key/value
 * pairs and hands its body the stub. The smsFactor setting is expected to post once per number
 * with the number left as typed. The sendEthic setting is expected to rewrite every number to +33
 * form and post them all in one operation.
 */
package fr.belrabex.utils

import fr.belrabex.TestInjector
import fr.belrabex.daeau.administration.itf.SieauParametersDao
import fr.belrabex.daeau.log.constants.CmsSendLogContant.{STATUS_ERROR => ERROR, STATUS_SENDED => SENT}
import fr.belrabex.daeau.log.itf.CmsSendLogDao
import fr.belrabex.rabbitmq.util.{JobLogUtil, LogUtil}
import fr.belrabex.utils.SendFixture._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json.Json
import play.api.libs.ws.WSClient

class SmsUtilsTest {
  /**
   * One injected instance serves every test; only the missing-settings test builds its own, to
   * swap in a LogUtil.
   */
  private val sms = TestInjector.get(classOf[SmsUtils])

  @Test def sendSmsWithSmsFactorPostsOncePerNumber(): Unit =
    withBackOffice("smsSettings" -> "smsFactor", "smsToken" -> "tok") { stub =>
      // Two numbers under smsFactor must give two requests, and the body keeps the spaces of "06
      // 12 34 56 78".
      sms.sendSms("Alerte", Seq("06 12 34 56 78", "0698765432"), Some(31L))
      assertEquals(Seq("/services/sms?api=smsFactor", "/services/sms?api=smsFactor"),
        stub.requests.map(r => r.path + "?" + r.query.get))
      assertEquals(Json.obj("message" -> Json.obj("message" -> "Alerte", "number" -> "06 12 34 56 78"), "token" -> "tok"),
        Json.parse(stub.requests.head.body))
      assertEquals(Seq(("06 12 34 56 78", SENT, -1L, Some(31L)), ("0698765432", SENT, -1L, Some(31L))), sendLog())
    }

  @Test def sendSmsWithSendEthicPostsAllNumbersAtOnce(): Unit =
    withBackOffice("smsSettings" -> "sendEthic", "smsToken" -> "tok", "smsId" -> "acc") { stub =>
      sms.sendSms("Alerte", Seq("06 12 34 56 78", "+33 6 98 76 54 32"), Some(32L), Some("CODE"))
      assertEquals(Seq("/services/sms/createOperationAndLauchSendEthic"), stub.requests.map(_.path))
      val body = Json.parse(stub.requests.head.body)
      // Both "06 12 34 56 78" and "+33 6 98 76 54 32" come out as +33 followed by nine digits, so
      // the stub's phone check accepts them.
      assertEquals(Seq("+33612345678", "+33698765432"), (body \ "infosOperation" \ "listContacts").as[Seq[String]])
      assertEquals(("tok", "acc"), ((body \ "key").as[String], (body \ "numAccount").as[String]))
      assertEquals(Seq(("+33612345678", SENT, -1L, Some(32L)), ("+33698765432", SENT, -1L, Some(32L))), sendLog())
      assertEquals(Seq((JobLogUtil.INFO, "SMS successfully sent via sendEthic to : +33612345678, +33698765432", "CODE")),
        JobLogUtil.lines(32L))
    }

  @Test def sendEthicWithAnInvalidNumberSendsNothing(): Unit =
    withBackOffice("smsSettings" -> "sendEthic", "smsToken" -> "tok", "smsId" -> "acc") { stub =>
      // "12345" is not a valid number, so the whole batch is dropped: no request, no send-log row
      // and no job log line, not even for the valid "0612345678".
      sms.sendSms("Alerte", Seq("0612345678", "12345"), Some(33L), Some("CODE"))
      assertEquals(Nil, stub.requests)
      assertEquals(Nil, sendLog())
      assertEquals(Nil, JobLogUtil.lines(33L))
    }

  @Test def missingSmsSettingsIsLoggedAsAnError(): Unit =
    withBackOffice() { stub =>
      val errors = Seq.newBuilder[String]
      // Captures what SmsUtils reports through LogUtil.error instead of letting it go only to the
      // logger.
      val logUtil = new LogUtil { override def error(message: String): Unit = errors += message }
      new SmsUtils()(TestInjector.get(classOf[WSClient]), TestInjector.get(classOf[SieauParametersDao]),
        TestInjector.get(classOf[CmsSendLogDao]), logUtil).sendSms("Alerte", Seq("0612345678"), Some(34L))
      assertEquals(Seq("Job smsSetting NotFound"), errors.result())
      // The same message also reaches the job log, at warning level and with an empty code, since
      // none was passed.
      assertEquals(Seq((JobLogUtil.WARNING, "Job smsSetting NotFound", "")), JobLogUtil.lines(34L))
      assertEquals(Nil, stub.requests)
      assertEquals(Nil, sendLog())
    }

  @Test def smsFactorErrorAnswerMarksTheRowInError(): Unit =
    withBackOffice() { stub =>
      // The token is empty, so the stub's smsFactor check fails and it answers 400; the test
      // expects that row to be marked as an error.
      sms.sendSMStoSmsFactor("0612345678", "Alerte", "")
      assertEquals(Seq("api=smsFactor"), stub.requests.flatMap(_.query))
      assertEquals(Seq(("0612345678", ERROR, -1L, None)), sendLog())
    }

  @Test def sendSMStoSendEthicPostsTheFormattedNumber(): Unit =
    withBackOffice() { stub =>
      // "06.12.34.56.78" must lose its dots and take the +33 prefix before it is posted.
      sms.sendSMStoSendEthic("06.12.34.56.78", "Alerte", "acc", "tok")
      assertEquals(Seq("api=sendEthic"), stub.requests.flatMap(_.query))
      assertEquals(Json.obj("message" -> Json.obj("message" -> "Alerte", "number" -> "+33612345678"),
        "numAccount" -> "acc", "key" -> "tok"), Json.parse(stub.requests.head.body))
      assertEquals(Seq(("+33612345678", SENT, -1L, None)), sendLog())
    }

  @Test def sendSMStoSendEthicJobWritesTheJobLog(): Unit =
    withBackOffice() { stub =>
      sms.sendSMStoSendEthicJob("0612345678", "Alerte", "acc", "tok", 35L, "CODE")
      // The empty account fails the stub's numAccount check, so this call gets 400 and its row is
      // logged as an error.
      sms.sendSMStoSendEthicJob("0698765432", "Alerte", "", "tok", 35L, "CODE")
      assertEquals(2, stub.requests.size)
      assertEquals(Seq(("+33612345678", SENT, -1L, Some(35L)), ("+33698765432", ERROR, -1L, Some(35L))), sendLog())
      val lines = JobLogUtil.lines(35L)
      // The first call writes the body line and then a success line; the second call ends with a
      // warning that quotes the stub's status lookup.
      assertEquals(Seq(JobLogUtil.INFO, JobLogUtil.INFO, JobLogUtil.INFO, JobLogUtil.WARNING), lines.map(_._1))
      assertTrue(lines.head._2.startsWith("Body for Aqua6BO to send SMS : "))
      assertEquals("SMS successfully sent via sendEthic to : +33612345678", lines(1)._2)
      assertEquals("Error sending SMS via sendEthic API: JsDefined(400)", lines(3)._2)
      assertTrue(lines.forall(_._3 == "CODE"))
    }

  @Test def formatNumeroKeepsTenDigitsAndRewritesThe33Prefix(): Unit = {
    assertEquals(Right("0612345678"), sms.formatNumero("06 12 34 56 78"))
    assertEquals(Right("0612345678"), sms.formatNumero("+33 6 12 34 56 78"))
    // An invalid number comes back as a Left whose message names the number, not as an exception.
    assertTrue(sms.formatNumero("12345").left.exists(_.contains("Invalid phone number : 12345")))
  }
}
