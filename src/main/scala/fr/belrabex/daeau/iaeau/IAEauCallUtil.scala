package fr.belrabex.daeau.iaeau

import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import javax.inject.Inject

import play.api.libs.ws.WSClient

import scala.concurrent.Await
import scala.concurrent.duration._

/**
 * Client of the IA-Eau service, whose base URL is the system property iaeau.url
 * (e.g. "http://127.0.0.1:8090").
 */
class IAEauCallUtil @Inject()(ws: WSClient) {

  /**
   * Deletes a learning on the IA-Eau service (blocking): DELETE {iaeau.url}/learnings/{id}, which
   * answers {"deleted": n}. Returns n, the count deleted. Throws when the service cannot be
   * reached or gives no such answer.
   */
  def deleteIAEauLearning(apprentissageId: String): Int = {
    val url = sys.props(IAEauCallUtil.IAEAU_URL_PROPERTY).stripSuffix("/") + "/learnings/" +
      URLEncoder.encode(apprentissageId, StandardCharsets.UTF_8).replace("+", "%20")
    val response = Await.result(ws.url(url).delete(), 2.minutes)
    (response.json \ "deleted").as[Int]
  }
}

object IAEauCallUtil {
  val IAEAU_URL_PROPERTY = "iaeau.url"
}
