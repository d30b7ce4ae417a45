/*
 * Stores and reads jobs in the jobs table through Anorm on a Play Database, and manages job chains
 * in which a row's jobnextid points to the job that follows it. Most methods open their own
 * connection through withConnection; delete instead runs its statements in one transaction. Chains
 * are read by walking predecessors with getChainPrev and then successors with getChainSucc.
 * updateChain relies on clearChain to unlink the old chain before it writes the new links.
 */
package fr.belrabex.daeau.job.anorms

import java.sql.Connection

import fr.belrabex.daeau.job.itf.{JobDao, JobExecutionDao}
import fr.belrabex.daeau.job.model.Job
import javax.inject.Inject
import org.joda.time.DateTime
import anorm._
import play.api.db.Database

import scala.annotation.tailrec

class AnormJobDao @Inject() (implicit database: Database, jobExecutionDao: JobExecutionDao) extends JobDao {

  /**
   * executeInsert returns the generated key, if any, and datemaj is stamped with the current time.
   */
  override def insert(job: Job): Option[Long] = database.withConnection { implicit c =>
    SQL"""
                INSERT INTO jobs(nom, description, planification, login, parametres, job_type, datemaj, jobnextid, codegestionnaires)
                VALUES(${job.name}, ${job.description}, ${job.cron}, ${job.login}, ${job.parameters},${job.jobType}, ${new DateTime().toDate}, ${job.jobNextId}, ${job.managers})
            """.executeInsert()
  }

  /**
   * Overwrites every column of the row whose id is job.id; if no row matches, nothing changes and
   * no error is raised.
   */
  override def update(job: Job): Unit = database.withConnection { implicit c =>
    SQL"""
                UPDATE jobs
                SET (nom, description, planification, login, parametres, job_type, datemaj, jobnextid, codegestionnaires) =
                (${job.name}, ${job.description}, ${job.cron}, ${job.login}, ${job.parameters},${job.jobType}, ${new DateTime().toDate}, ${job.jobNextId}, ${job.managers})
                WHERE id=${job.id}
            """.execute()
  }

  override def updateJobUser(id: Long, user: String): Int = database.withConnection { implicit c =>
    SQL"UPDATE jobs set login = $user where id=$id".executeUpdate()
  }

  /**
   * One transaction covers journal rows, execution files, executions, chain repair and the job
   * row, so a failure rolls all of them back. Returns the number of jobs rows deleted, 0 if the id
   * is absent.
   */
  override def delete(id: Long, login: String): Int = database.withTransaction { implicit c =>
    val executionIds = jobExecutionDao.getExecutionIdsWC(id)

    // Anorm expands each group into an IN list, and batching at 30000 ids bounds its size; with no
    // executions no statement runs.
    executionIds.grouped(30000).foreach( group => {
      SQL"DELETE FROM jobs_journal WHERE job_execution_id IN($group)".executeUpdate()
    })

    SQL"DELETE FROM jobs_execution_files WHERE jobid = $id".executeUpdate()
    SQL"DELETE FROM jobs_execution WHERE job_id = $id".executeUpdate()

    val chain = this.getChain(id)
    // Relinks around the deleted job. For chain 3→7→9, deleting 9 clears 7's jobnextid and
    // deleting 7 points 3 at 9. Deleting the head 3 needs no relink, since 7 then has no
    // predecessor. A length of 1 means the job is unchained.
    if(chain.length > 1) {
      if (chain.last == id) {
        val previous = chain(chain.length - 2)
        SQL"update jobs set jobnextid = null where id = $previous".executeUpdate()
      } else if (chain.head != id) {
        val jobIdx = chain.indexOf(id)
        val previous = chain(jobIdx - 1)
        val next = chain(jobIdx + 1)
        SQL"update jobs set jobnextid = $next where id = $previous".executeUpdate()
      }
    }

    SQL"DELETE from jobs where id=$id".executeUpdate()
  }

  /**
   * singleOpt gives None on no row and fails if several rows match.
   */
  override def find(id: Long, login: String): Option[Job] = database.withConnection { implicit c =>
    SQL"select * from jobs where id=$id and login=$login".as(Job.parser.singleOpt)
  }

  override def find(id: Long): Option[Job] = database.withConnection { implicit c =>
    SQL"select * from jobs where id=$id".as(Job.parser.singleOpt)
  }

  override def find(login: String): Seq[Job] = database.withConnection { implicit c =>
    SQL"select * from jobs where login=$login".as(Job.parser.*)
  }

  override def findByType(jobType: String, login: String): Seq[Job] = database.withConnection { implicit c =>
      SQL"SELECT * FROM jobs WHERE login=$login AND job_type=$jobType".as(Job.parser.*)
  }

  override def getAll(): Seq[Job] = database.withConnection { implicit c =>
    SQL"select * from jobs".as(Job.parser.*)
  }

  override def getAllByType(jobType: String): Seq[Job] = database.withConnection { implicit c =>
    SQL"SELECT * FROM jobs WHERE job_type=$jobType".as(Job.parser.*)
  }

  override def findId(id: Long): Option[Job] = database.withConnection { implicit c =>
    SQL"select * from jobs where id=$id".as(Job.parser.singleOpt)
  }

  /**
   * Fails rather than choosing one if the same login has two jobs with this name.
   */
  override def find(name: String, login: String): Option[Job] = database.withConnection { implicit c =>
    SQL"select * from jobs where nom=$name and login=$login".as(Job.parser.singleOpt)
  }

  /**
   * The filter on je.id discards unmatched rows, so the left join behaves like an inner join.
   */
  override def findByExecution(jobExecutionId: Long): Option[Job] = database.withConnection { implicit c =>
    SQL"select j.* from jobs j left join jobs_execution je on (j.id = je.job_id) where je.id = $jobExecutionId".as(Job.parser.singleOpt)
  }

  /**
   * A job qualifies by a listed job_type or by having any execution referenced in
   * qualitometres_points_operations; distinct removes the duplicates the join creates, one per
   * execution.
   */
  override def getAllQualityJob(): Seq[Job] = database.withConnection { implicit c =>
    SQL"""
                    select distinct j.*
                    from jobs j
                             left join jobs_execution e on (j.id = e.job_id)
                    where nom notnull
                        and (
                            job_type in ('belrabexPivEau',
                                         'wsAdesQualito',
                                         'importQuesu',
                                         'importQesout',
                                         'importEdilabo',
                                         'surfaceQualitometer',
                                         'ddassdistri')
                            or e.id in (select distinct jobexecutionid from qualitometres_points_operations where jobexecutionid is not null)
                        )
                """.as(Job.parser.*)
  }

  /**
   * Known list types are matched with a PostgreSQL regex on the parametres text; any other or
   * absent type falls back to a LIKE search for "#" followed by the station.
   */
  override def getJobsWithStation(station: String, dataType: Option[String]): Seq[Job] = {
    val value = String.valueOf(station)

    database.withConnection { implicit c =>
      dataType match {
        case Some("codes") =>
          SQL"select * from jobs WHERE parametres ~ ${listPattern("codes", value)}".as(Job.parser.*)
        case Some("cities") =>
          SQL"select * from jobs WHERE parametres ~ ${listPattern("cityCodes", value)}".as(Job.parser.*)
        case Some("departments") | Some("departmentCodes") =>
          SQL"select * from jobs WHERE parametres ~ ${listPattern("departmentCodes", value)}".as(Job.parser.*)
        case _ =>
          SQL"select * from jobs WHERE parametres like ${"%#" + value + "%"}".as(Job.parser.*)
      }
    }
  }

  /**
   * Matches the key, an escaped quote, a colon and an opening bracket, then an escaped-quoted
   * element equal to value within the same list (no '[' in between). For key codes and value B2 it
   * matches codes\":[\"A1\",\"B2\"].
   */
  private def listPattern(key: String, value: String): String =
    key + "\\\\\":\\[[^\\[]*?\\\\\"" + escapeRegex(value) + "\\\\\"[^\\[]*?\\]"

  /**
   * Prefixes each regex metacharacter with a backslash, so a station such as 1.2 matches only a
   * literal dot.
   */
  private def escapeRegex(value: String): String =
    value.replaceAll("""([\\^$.|?*+()\[\]{}])""", "\\\\$1")

  /**
   * Returns the whole chain ordered from head to tail, including jobId. For 3→7→9 and jobId 7,
   * getChainPrev gives [3,7] and getChainSucc extends it to [3,7,9]; an unchained job gives
   * Seq(jobId).
   */
  override def getChain(jobId: Long): Seq[Long] = {
    database.withConnection { implicit c =>
      val prev = getChainPrev(jobId, Seq(jobId))
      getChainSucc(jobId, prev)
    }
  }

  /**
   * Unlinks jobId's current chain, then points each element at the one after it. For [3,9,7] it
   * sets 3→9 and 9→7 and returns 2. chain must be non-empty, because init throws on an empty Seq.
   */
  override def updateChain(jobId: Long, chain: Seq[Long]): Int = {
    clearChain(jobId)
    chain.init.zipWithIndex.map { case (id, idx) =>
      updateJobNext(id, Some(chain(idx + 1)))
    }.sum
  }

  /**
   * None writes SQL null, which detaches the job from any successor.
   */
  override def updateJobNext(jobId: Long, jobNextId: Option[Long]) : Int = database.withConnection { implicit c =>
    SQL"update jobs set jobnextid = $jobNextId where id = $jobId".executeUpdate()
  }

  /**
   * Nulls jobnextid on every member except the tail and returns the number of rows changed.
   */
  override def clearChain(jobId: Long): Int = {
    getChain(jobId).init.map { id =>
      updateJobNext(id, None)
    }.sum
  }

  /**
   * Walks backward through the rows that name the current job as their next one, prepending each.
   * LIMIT 1 picks a single predecessor when several exist.
   */
  @tailrec
  final def getChainPrev(jobId: Long, built: Seq[Long])(implicit c: Connection): Seq[Long] = {
    SQL"select id from jobs where jobnextid = $jobId LIMIT 1".as(SqlParser.scalar[Long].singleOpt) match {
      case Some(previous) =>
        getChainPrev(previous, previous +: built)
      case None =>
        built
    }
  }

  /**
   * Walks forward through jobnextid, appending each successor until the query yields None.
   */
  @tailrec
  final def getChainSucc(jobId: Long, built: Seq[Long])(implicit c: Connection): Seq[Long] = {
    SQL"select jobnextid from jobs where id = $jobId LIMIT 1".as(SqlParser.scalar[Long].singleOpt) match {
      case Some(next) =>
        getChainSucc(next, built :+ next)
      case None =>
        built
    }
  }

  /**
    * Get the last job_execution done by the previous (chain) jobs
    * @param jobId the job from which we want to get the previous job_execution
    * @return the last job_execution done by the previous (chain) jobs if it exists, None if job is not chained
    */
  override def getPreviousJobExecutionId(jobId: Long): Option[Long] = database.withConnection { implicit  c =>
    // Groups the executions of the jobs whose jobnextid is jobId by job, and keeps the highest
    // latest id. Gives None when there is no predecessor or it has no executions.
    SQL"""select max(id) jobexecutionid from jobs_execution where job_id in (select id from jobs where jobnextid = $jobId)
             group by job_id
             order by max(id) desc
             limit 1""".as(SqlParser.scalar[Long].singleOpt)
  }

  override def getJobByJobExecutionId(jobExecutionId: Long): Option[Job] = database.withConnection { implicit c =>
    SQL"select * from jobs where id = (SELECT job_id from jobs_execution where id = $jobExecutionId) limit 1".as(Job.parser.singleOpt)
  }

  /**
   * Builds synthetic Job rows, one per job_type and directory pair, with the directory read from
   * the parametres JSON key path or directory and its quotes trimmed. id is the highest job id in
   * the group, nom carries job_type and description the directory, and the other columns are
   * filled with placeholders so Job.parser can read the rows.
   */
  override def getJobForArchiving(): Seq[Job] = database.withConnection { implicit c =>
    SQL"""
             SELECT  max(id) as id, job_type as nom , directory  as description,
     '' as planification , '' as parametres ,'' as job_type,   '' as login , 0 as jobnextid , '' as codegestionnaires , null as datemaj
      from (
            SELECT  id, job_type,
              trim('"' FROM  (parametres::json #> '{path}')::text) as directory
            FROM jobs
            where parametres is not null
            union
            SELECT  id, job_type,
              trim('"' FROM  (parametres::json #> '{directory}')::text) as directory
            FROM jobs
            where parametres is not null  ) lst
            where lst.directory is not null
            and length(lst.directory) >0
             group by job_type, directory
            order by job_type
           """.as(Job.parser.*)
  }
}
