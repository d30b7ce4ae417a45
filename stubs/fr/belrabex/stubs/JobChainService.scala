// Stand-in for the outside job service that answers the job chain RPCs of the maker's messaging
// library (JobRouting keys), written from its callers (JobRPC). It answers from the jobs table
// through the project's JobDao.
package fr.belrabex.stubs

import fr.belrabex.daeau.job.itf.JobDao
import fr.belrabex.rabbitmq.api.RPCRegistry
import fr.belrabex.rabbitmq.api.constant.JobRouting
import javax.inject.Inject
import play.api.libs.json.{JsValue, Json}

class JobChainService @Inject()(jobDao: JobDao) {

  /** Registers the responders of the three job chain routes. */
  def start(): Unit = {
    // {"id": jobId, "user": ...} -> [chain ids]
    RPCRegistry.register(JobRouting.JOB_CHAIN_GET, message =>
      Json.toJson(jobDao.getChain((Json.parse(message) \ "id").as[Long])).toString)
    // {"jobId": jobId, "chain": [ids]} -> {"update": n}
    RPCRegistry.register(JobRouting.JOB_CHAIN_UPDATE, message => {
      val json: JsValue = Json.parse(message)
      updateAnswer(jobDao.updateChain((json \ "jobId").as[Long], (json \ "chain").as[Seq[Long]]))
    })
    // {"id": jobId, "user": ...} -> {"update": n}
    RPCRegistry.register(JobRouting.JOB_CHAIN_CLEAR, message =>
      updateAnswer(jobDao.clearChain((Json.parse(message) \ "id").as[Long])))
  }

  def stop(): Unit = {
    RPCRegistry.unregister(JobRouting.JOB_CHAIN_GET)
    RPCRegistry.unregister(JobRouting.JOB_CHAIN_UPDATE)
    RPCRegistry.unregister(JobRouting.JOB_CHAIN_CLEAR)
  }

  private def updateAnswer(n: Int): String = Json.obj("update" -> n).toString
}
