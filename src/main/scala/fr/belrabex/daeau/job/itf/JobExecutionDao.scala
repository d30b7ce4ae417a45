package fr.belrabex.daeau.job.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.job.anorms.AnormJobExecutionDao

@ImplementedBy(classOf[AnormJobExecutionDao])
trait JobExecutionDao {

  /** @return the ids of the executions of the job */
  def getExecutionIdsWC(jobId: Long)(implicit c: Connection): Seq[Long]
}
