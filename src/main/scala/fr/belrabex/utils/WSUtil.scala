package fr.belrabex.utils

import java.net.URI

import akka.util.ByteString
import play.api.libs.json.{JsValue, Json}
import play.api.libs.ws.{BodyWritable, InMemoryBody, WSClient}

import scala.concurrent.Await
import scala.concurrent.duration._
import scala.util.Try

object WSUtil {

  /**
   * System property that, when set (e.g. "http://127.0.0.1:8089"), replaces the scheme and
   * host(:port) of the back-office URLs; their path and query are kept.
   */
  val BACKOFFICE_URL_PROPERTY = "backoffice.url"

  private val jsonText: BodyWritable[String] = BodyWritable(s => InMemoryBody(ByteString(s)), "application/json")

  /**
   * Blocking POST of the JSON body to the back office. Gives Some(answer JSON) whatever the HTTP
   * status, and None when the call fails or the answer is not JSON.
   */
  def postAqua6BO[T >: JsValue](url: String, body: String)(implicit ws: WSClient): Option[T] =
    Try(Await.result(ws.url(backOfficeUrl(url)).post(body)(jsonText), 2.minutes))
      .flatMap(response => Try(Json.parse(response.body)))
      .toOption

  private def backOfficeUrl(url: String): String = sys.props.get(BACKOFFICE_URL_PROPERTY) match {
    case Some(base) =>
      val uri = new URI(url)
      base.stripSuffix("/") + uri.getRawPath + Option(uri.getRawQuery).map("?" + _).getOrElse("")
    case None => url
  }
}
