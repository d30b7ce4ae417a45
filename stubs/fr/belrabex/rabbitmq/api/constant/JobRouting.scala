// Stand-in for the maker's messaging library fr.belrabex.rabbitmq, written from its callers only
// (JobRPC): routing keys of the job chain RPCs.
package fr.belrabex.rabbitmq.api.constant

object JobRouting {
  val JOB_CHAIN_GET = "job.chain.get"
  val JOB_CHAIN_UPDATE = "job.chain.update"
  val JOB_CHAIN_CLEAR = "job.chain.clear"
}
