// Stand-in for the maker's messaging library fr.belrabex.rabbitmq, written from its callers only
// (SmsUtils for the job log, StationLinksRPC for sendRPC). The job log is just logged here.
package fr.belrabex.rabbitmq.util

import fr.belrabex.rabbitmq.api.Producer
import play.api.Logger
import play.api.libs.json.Reads

import scala.concurrent.{ExecutionContext, Future}

object JobLogUtil {
  // Level names as stored in jobs_journal.commentaire
  val INFO = "info"
  val WARNING = "warning"
  val ERROR = "error"
  val SUCCESS = "success"

  private val logger = Logger("fr.belrabex.rabbitmq.joblog")

  def log(jobExecutionId: Long, level: String, message: String, code: String): Unit =
    logger.info(s"[job execution $jobExecutionId][$level][$code] $message")

  /** Same as Producer.sendRPC: answered by the responder registered for routingKey. */
  def sendRPC[T](routingKey: String, message: String)(implicit reads: Reads[T]): Future[T] =
    Producer.call(routingKey, message, reads, ExecutionContext.global)
}
