package fr.belrabex.daeau.job.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.job.anorms.AnormJobDao
import fr.belrabex.daeau.job.model.Job

@ImplementedBy(classOf[AnormJobDao])
trait JobDao {

  /** @return the id of the new job */
  def insert(job: Job): Option[Long]

  def update(job: Job): Unit

  def updateJobUser(id: Long, user: String): Int

  /** Delete the job with its executions, logs and files, relinking its chain */
  def delete(id: Long, login: String): Int

  def find(id: Long, login: String): Option[Job]

  def find(id: Long): Option[Job]

  /** @return the jobs of a user */
  def find(login: String): Seq[Job]

  def findByType(jobType: String, login: String): Seq[Job]

  def getAll(): Seq[Job]

  def getAllByType(jobType: String): Seq[Job]

  def findId(id: Long): Option[Job]

  /** @return the job of this user with this name */
  def find(name: String, login: String): Option[Job]

  def findByExecution(jobExecutionId: Long): Option[Job]

  def getAllQualityJob(): Seq[Job]

  /**
   * @param dataType Some("codes" | "cities" | "departments" | "departmentCodes") to search the station in
   *                 that list of the parameters, otherwise any "#station" in the parameters
   */
  def getJobsWithStation(station: String, dataType: Option[String]): Seq[Job]

  /** @return the ids of the chain of the job, from head to tail */
  def getChain(jobId: Long): Seq[Long]

  def updateChain(jobId: Long, chain: Seq[Long]): Int

  def updateJobNext(jobId: Long, jobNextId: Option[Long]): Int

  def clearChain(jobId: Long): Int

  /** @return the last execution of the job preceding this one in its chain */
  def getPreviousJobExecutionId(jobId: Long): Option[Long]

  def getJobByJobExecutionId(jobExecutionId: Long): Option[Job]

  def getJobForArchiving(): Seq[Job]
}
