package fr.belrabex.daeau.job.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.job.anorms.AnormJobLogsDao
import fr.belrabex.daeau.job.model.{JobLog, JobLogLight}

@ImplementedBy(classOf[AnormJobLogsDao])
trait JobLogsDao {

  def insert(jobLog: JobLog): Int

  /** @return true once the delete has run, whatever the number of rows deleted */
  def deleteByJobExecutionId(jobExecutionId: Long): Boolean

  def getByJobExecutionId(jobExecutionId: Long): Seq[JobLog]

  def getByJobExecutionIdWC(jobExecutionId: Long)(implicit c: Connection): Seq[JobLog]

  /** @return the logs (at most limit, newest first) and the total number of logs of the execution */
  def getByJobExecutionIdLight(jobExecutionId: Long, limit: Option[Int] = None): (Seq[JobLogLight], Int)

  def getByJobExecutionIdWCLight(jobExecutionId: Long, limit: Option[Int] = None)
                                (implicit c: Connection): (Seq[JobLogLight], Int)

  /** @return for each station, Seq(station, worst status: 3 error, 2 warning, 1 success, 0 other) */
  def getStationsInLogs(jobExecutionId: Long): Seq[Seq[Option[Any]]]

  /** @return the distinct statuses of the logs of the execution */
  def getExecutionAllStatus(jobExecutionId: Long): Seq[String]

  def getExecutionAllStatusWC(jobExecutionId: Long)(implicit c: Connection): Seq[String]

  def getLogsByExecutionIds(jobExecutionIds: Seq[Long]): Seq[JobLog]
}
