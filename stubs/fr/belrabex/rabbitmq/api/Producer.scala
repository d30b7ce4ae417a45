// Stand-in for the maker's messaging library fr.belrabex.rabbitmq, written from its callers only
// (JobRPC extends it). sendRPC hands the message to the responder registered in RPCRegistry.
package fr.belrabex.rabbitmq.api

import play.api.libs.json.{Json, Reads}

import scala.concurrent.{ExecutionContext, Future}

trait Producer {

  /** The context the RPC calls run on when the caller does not give one. */
  implicit val rpcExecutionContext: ExecutionContext = ExecutionContext.global

  /**
   * Sends the JSON message to the responder of routingKey and parses its answer with reads.
   * The Future fails when no responder is registered for the key, when the responder throws, or
   * when the answer does not parse. A null ec (as JobRPC passes) means ExecutionContext.global.
   */
  def sendRPC[T](routingKey: String, message: String)(implicit reads: Reads[T], ec: ExecutionContext): Future[T] =
    Producer.call(routingKey, message, reads, Option(ec).getOrElse(ExecutionContext.global))
}

object Producer {
  private[rabbitmq] def call[T](routingKey: String, message: String, reads: Reads[T], ec: ExecutionContext): Future[T] =
    RPCRegistry.responder(routingKey) match {
      case None => Future.failed(new IllegalStateException(s"No RPC responder registered for routing key $routingKey"))
      case Some(responder) => Future(Json.parse(responder(message)).as[T](reads))(ec)
    }
}
