package fr.belrabex.utils

import fr.belrabex.TestInjector
import fr.belrabex.daeau.log.constants.CmsSendLogContant.{STATUS_ERROR => ERROR, STATUS_ONGOING => ONGOING, STATUS_SENDED => SENT}
import fr.belrabex.utils.SendFixture._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json.Json

/**
 * Checks MailUtils.sendMailSendEhic through SendFixture.withBackOffice. Each test stores its
 * settings, lets the mail call reach the local back-office server, then inspects the recorded
 * requests and the cms_envois log through sendLog.
 */
class MailUtilsTest {
  private val mail = TestInjector.get(classOf[MailUtils])

  @Test def sendMailSendEhicMarksEveryAddressSent(): Unit =
    withBackOffice("smsToken" -> "tok", "smsId" -> "acc", "userSendEthicMail" -> "noreply@eau.fr") { stub =>
      mail.sendMailSendEhic(Seq("a@eau.fr", "b@eau.fr"), "Alerte", "<p>\"crue\"</p>", Some(12L))
      // One request is sent for the whole recipient list, not one per address.
      assertEquals(Seq("/services/mail/createOperationAndLauchSendEthic"), stub.requests.map(_.path))
      val body = Json.parse(stub.requests.head.body)
      // userSendEthicMail fills the sender name, address and reply-to. The title is both name and
      // subject, and the HTML's double quotes arrive as single quotes.
      assertEquals(Json.obj("name" -> "Alerte", "subject" -> "Alerte", "fromName" -> "noreply@eau.fr",
        "fromMail" -> "noreply@eau.fr", "replyTo" -> "noreply@eau.fr", "html" -> "<p>'crue'</p>",
        "listContacts" -> Seq("a@eau.fr", "b@eau.fr")), (body \ "infosOperation").get)
      // Each recipient gets its own log row marked sent, with cms id 12 and no job execution id.
      assertEquals(Seq(("a@eau.fr", SENT, 12L, None), ("b@eau.fr", SENT, 12L, None)), sendLog())
    }

  @Test def rowsTurnToErrorOnAnErrorAnswerAndStayOngoingWithoutAnswer(): Unit =
    withBackOffice("smsToken" -> "tok", "smsId" -> "acc") { stub =>
      // no userSendEthicMail setting: the sender fields are null and the back office answers 400
      mail.sendMailSendEhic(Seq("a@eau.fr"), "Alerte", "<p>crue</p>")
      assertEquals(1, stub.requests.size)
      // An error answer marks the row as an error, with cms id -1.
      assertEquals(Seq(("a@eau.fr", ERROR, -1L, None)), sendLog())

      TestInjector.sql("delete from cms_envois")
      // With the server stopped, no answer comes, and the row keeps its ongoing status.
      stub.stop()
      mail.sendMailSendEhic(Seq("a@eau.fr"), "Alerte", "<p>crue</p>")
      assertEquals(Seq(("a@eau.fr", ONGOING, -1L, None)), sendLog())
    }
}
