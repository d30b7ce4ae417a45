/*
 * Lists the execution ids of a job from jobs_execution.
 */
package fr.belrabex.daeau.job.anorms

import java.sql.Connection

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.job.itf.JobExecutionDao
import javax.inject.Inject

/**
 * Injects no database, since its only method runs on the connection passed in by the caller.
 */
class AnormJobExecutionDao @Inject()() extends JobExecutionDao {

  override def getExecutionIdsWC(jobId: Long)(implicit c: Connection): Seq[Long] = {
    SQL"select id from jobs_execution where job_id = $jobId".as(scalar[Long].*)
  }
}
