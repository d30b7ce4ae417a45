/*
 * Sends job-chain requests as JSON strings through the inherited sendRPC on JobRouting keys,
 * blocking each caller up to two minutes for the reply.
 */
package fr.belrabex.rpc.job

import javax.inject.Inject

import fr.belrabex.rabbitmq.api.Producer
import fr.belrabex.rabbitmq.api.constant.JobRouting
import fr.belrabex.utils.CommonReadUtil
import play.api.libs.json.Json

import scala.concurrent.Await
import scala.concurrent.duration._

class JobRPC @Inject() () extends Producer  {

  /**
   * The reply is read as Seq[Int], and the user is fixed to ADMIN; if no reply arrives in time,
   * Await throws instead of returning.
   */
  def getJobChain(jobId: Long): Seq[Int] = {
    Await.result(this.sendRPC[Seq[Int]](JobRouting.JOB_CHAIN_GET,
      Json.obj("id" -> jobId, "user" -> "ADMIN").toString()), 2.minutes)
  }

  def updateJobChain(jobId: Long, chain: Seq[Long]): Int = {
    Await.result(this.sendRPC(JobRouting.JOB_CHAIN_UPDATE,
      Json.obj("jobId" -> jobId, "chain" -> chain).toString())(CommonReadUtil.updateReads, null), 2.minutes)
  }

  /**
   * With no user, clearJobChain(5) sends {"id":5,"user":"ADMIN"}.
   */
  def clearJobChain(jobId: Long, user: Option[String] = None): Int = {
    Await.result(this.sendRPC(JobRouting.JOB_CHAIN_CLEAR,
      Json.obj("id" -> jobId, "user" -> user.getOrElse[String]("ADMIN")).toString())(CommonReadUtil.updateReads, null), 2.minutes)
  }
}
