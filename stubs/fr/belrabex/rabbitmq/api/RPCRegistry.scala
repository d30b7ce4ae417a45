// Stand-in for the maker's messaging library fr.belrabex.rabbitmq, written from its callers only
// (JobRPC, StationLinksRPC). Instead of a broker, RPC requests go to the responder registered in
// this JVM for the routing key.
package fr.belrabex.rabbitmq.api

import scala.collection.concurrent.TrieMap

/**
 * In-JVM registry of RPC responders: routing key -> (JSON request text => JSON answer text).
 */
object RPCRegistry {
  private val responders = TrieMap.empty[String, String => String]

  def register(routingKey: String, responder: String => String): Unit = responders.put(routingKey, responder)

  def unregister(routingKey: String): Unit = responders.remove(routingKey)

  def responder(routingKey: String): Option[String => String] = responders.get(routingKey)
}
