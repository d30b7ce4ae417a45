// Stand-in for the maker's messaging library fr.belrabex.rabbitmq, written from its callers only
// (SmsUtils for the job log, StationLinksRPC for sendRPC). The job log is logged and kept in memory (see lines).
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

  private val logged = new java.util.concurrent.CopyOnWriteArrayList[(Long, String, String, String)]()

  def log(jobExecutionId: Long, level: String, message: String, code: String): Unit = {
    logged.add((jobExecutionId, level, message, code))
    logger.info(s"[job execution $jobExecutionId][$level][$code] $message")
  }

  /** The (level, message, code) lines logged so far for that job execution, oldest first. */
  def lines(jobExecutionId: Long): Seq[(String, String, String)] =
    logged.toArray(Array.empty[(Long, String, String, String)]).toSeq
      .collect { case (`jobExecutionId`, level, message, code) => (level, message, code) }

  /** Same as Producer.sendRPC: answered by the responder registered for routingKey. */
  def sendRPC[T](routingKey: String, message: String)(implicit reads: Reads[T]): Future[T] =
    Producer.call(routingKey, message, reads, ExecutionContext.global)
}
