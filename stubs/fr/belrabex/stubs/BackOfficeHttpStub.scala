// Stand-in for the outside back-office HTTP server ("Aqua6BO") that sends mails and SMS, written
// from its callers (MailUtils, SmsUtils through WSUtil.postAqua6BO). A JDK HttpServer on 127.0.0.1
// with an ephemeral port; point the system property backoffice.url at baseUrl to use it.
package fr.belrabex.stubs

import java.net.InetSocketAddress
import java.nio.charset.StandardCharsets

import com.sun.net.httpserver.{HttpExchange, HttpServer}
import play.api.libs.json.{JsLookupResult, JsValue, Json}

import scala.util.Try

case class RecordedRequest(method: String, path: String, query: Option[String], body: String)

/**
 * Answers, for a POST with a well-formed JSON body, {"status":200}; for a malformed one HTTP 400
 * with {"status":400}; for any other path HTTP 404 with {"status":404}. Paths served:
 *  - /services/mail/createOperationAndLauchSendEthic
 *  - /services/sms/createOperationAndLauchSendEthic
 *  - /services/sms?api=smsFactor
 *  - /services/sms?api=sendEthic
 */
class BackOfficeHttpStub {
  private val server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0)
  private val received = new java.util.concurrent.CopyOnWriteArrayList[RecordedRequest]()

  server.createContext("/", (exchange: HttpExchange) => handle(exchange))
  server.start()

  def baseUrl: String = s"http://127.0.0.1:${server.getAddress.getPort}"

  /** The requests received so far, oldest first. */
  def requests: Seq[RecordedRequest] = received.toArray(Array.empty[RecordedRequest]).toSeq

  def stop(): Unit = server.stop(0)

  private def handle(exchange: HttpExchange): Unit = {
    val body = new String(exchange.getRequestBody.readAllBytes(), StandardCharsets.UTF_8)
    val path = exchange.getRequestURI.getPath
    val query = Option(exchange.getRequestURI.getRawQuery)
    received.add(RecordedRequest(exchange.getRequestMethod, path, query, body))
    val validator: Option[JsValue => Boolean] = (path, query) match {
      case ("/services/mail/createOperationAndLauchSendEthic", None) => Some(validMail)
      case ("/services/sms/createOperationAndLauchSendEthic", None) => Some(validSmsOperation)
      case ("/services/sms", Some("api=smsFactor")) => Some(validSmsFactor)
      case ("/services/sms", Some("api=sendEthic")) => Some(validSendEthic)
      case _ => None
    }
    val status = validator match {
      case None => 404
      case Some(valid) =>
        if (exchange.getRequestMethod == "POST" && Try(Json.parse(body)).toOption.exists(json => Try(valid(json)).getOrElse(false))) 200
        else 400
    }
    val answer = Json.obj("status" -> status).toString.getBytes(StandardCharsets.UTF_8)
    exchange.getResponseHeaders.add("Content-Type", "application/json")
    exchange.sendResponseHeaders(status, answer.length)
    exchange.getResponseBody.write(answer)
    exchange.close()
  }

  private def str(r: JsLookupResult): Boolean = r.asOpt[String].exists(_.nonEmpty)

  private def phone(s: String): Boolean = s.matches("""\+?\d[\d .-]{8,}""")

  private def validMail(json: JsValue): Boolean = {
    val op = json \ "infosOperation"
    Seq("name", "subject", "fromName", "fromMail", "replyTo").forall(f => str(op \ f)) &&
      (op \ "html").asOpt[String].isDefined &&
      (op \ "listContacts").asOpt[Seq[String]].exists(l => l.nonEmpty && l.forall(_.contains("@"))) &&
      str(json \ "key") && str(json \ "numAccount")
  }

  private def validSmsOperation(json: JsValue): Boolean = {
    val op = json \ "infosOperation"
    str(op \ "name") && (op \ "subject").asOpt[String].isDefined &&
      (op \ "listContacts").asOpt[Seq[String]].exists(l => l.nonEmpty && l.forall(phone)) &&
      str(json \ "key") && str(json \ "numAccount")
  }

  private def validSmsMessage(json: JsValue): Boolean =
    str(json \ "message" \ "message") && (json \ "message" \ "number").asOpt[String].exists(phone)

  private def validSmsFactor(json: JsValue): Boolean = validSmsMessage(json) && str(json \ "token")

  private def validSendEthic(json: JsValue): Boolean =
    validSmsMessage(json) && str(json \ "key") && str(json \ "numAccount")
}
