// Stand-in for the outside IA-Eau (machine learning) HTTP service, written from its caller
// (IAEauCallUtil.deleteIAEauLearning). A JDK HttpServer on 127.0.0.1 with an ephemeral port; point
// the system property iaeau.url at baseUrl to use it.
package fr.belrabex.stubs

import java.net.{InetSocketAddress, URLDecoder}
import java.nio.charset.StandardCharsets

import com.sun.net.httpserver.{HttpExchange, HttpServer}
import play.api.libs.json.Json

import scala.jdk.CollectionConverters._

/**
 * Holds the given learning ids. DELETE /learnings/{id} removes it and answers {"deleted": n},
 * n = 1 when it was held, 0 otherwise. Any other request gets HTTP 404.
 */
class IAEauHttpStub(initialLearningIds: Set[String]) {
  private val ids = java.util.concurrent.ConcurrentHashMap.newKeySet[String]()
  ids.addAll(initialLearningIds.asJava)

  private val server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0)
  server.createContext("/", (exchange: HttpExchange) => handle(exchange))
  server.start()

  def baseUrl: String = s"http://127.0.0.1:${server.getAddress.getPort}"

  /** The learning ids still held. */
  def learningIds: Set[String] = ids.asScala.toSet

  def stop(): Unit = server.stop(0)

  private def handle(exchange: HttpExchange): Unit = {
    val path = exchange.getRequestURI.getRawPath
    val (status, answer) =
      if (exchange.getRequestMethod == "DELETE" && path.startsWith("/learnings/")) {
        val id = URLDecoder.decode(path.stripPrefix("/learnings/"), StandardCharsets.UTF_8)
        (200, Json.obj("deleted" -> (if (ids.remove(id)) 1 else 0)))
      } else (404, Json.obj("error" -> "not found"))
    val bytes = answer.toString.getBytes(StandardCharsets.UTF_8)
    exchange.getResponseHeaders.add("Content-Type", "application/json")
    exchange.sendResponseHeaders(status, bytes.length)
    exchange.getResponseBody.write(bytes)
    exchange.close()
  }
}
