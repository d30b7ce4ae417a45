/*
 * Tests the job DAO on job definitions, executions and chains. Definitions are filtered by owner
 * login, name and type, and deleting a job also removes its executions' journal lines and its file
 * rows. Chains are stored as next-job links: updateChain writes them, getChain returns the whole
 * chain from any member, and deleting a middle job links its neighbours. Station lookups match
 * whole codes inside the JSON parameters, or a #code tag.
 */
package fr.belrabex.daeau.job

import fr.belrabex.TestInjector
import fr.belrabex.daeau.job.itf.JobDao
import fr.belrabex.daeau.job.model.Job
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.db.Database

class JobDaoTest {
  private val dao = TestInjector.get(classOf[JobDao])

  /**
   * Rows that refer to executions and jobs are deleted before those tables.
   */
  private def clean(): Unit = TestInjector.sql("delete from jobs_journal", "delete from jobs_execution_files",
    "delete from jobs_execution", "delete from qualitometres_points_operations", "delete from jobs")

  private def job(name: String, login: String, jobType: String, params: String = "{}"): Job =
    // Only name, login, parameters and type are set, and insert returns the id each test then
    // uses.
    Job(0L, Some(name), None, None, Some(login), Some(params), Some(jobType), None, None, None)

  private def insert(j: Job): Long = dao.insert(j).get

  /**
   * Counts the rows of a table over a plain JDBC statement.
   */
  private def count(table: String): Int = TestInjector.get(classOf[Database]).withConnection { c =>
    val rs = c.createStatement().executeQuery(s"select count(*) from $table")
    rs.next(); rs.getInt(1)
  }

  private def execution(execId: Long, jobId: Long): Unit =
    TestInjector.sql(s"insert into jobs_execution(id, job_id) values ($execId, $jobId)")

  @Test def jobDefinitionsAreWrittenFoundListedAndDeleted(): Unit = {
    clean()
    val a = insert(job("import", "alice", "importQesout", """{"path":"/data/in"}"""))
    val b = insert(job("export", "alice", "other", """{"directory":"/data/out"}"""))
    val c = insert(job("quality", "bob", "other"))
    dao.update(dao.find(b).get.copy(description = Some("nightly export"), cron = Some("0 0 * * *")))
    // Handing c to carol updates one row, and c is then found by its name and carol.
    assertEquals(1, dao.updateJobUser(c, "carol"))

    assertEquals(Some("nightly export"), dao.find(b, "alice").flatMap(_.description))
    // A job found by id and login comes back only for its owner.
    assertEquals(None, dao.find(b, "bob"))
    assertEquals(Set(a, b), dao.find("alice").map(_.id).toSet)
    assertEquals(Some(c), dao.find("quality", "carol").map(_.id))
    // findByType is limited to the login, while getAllByType spans every owner.
    assertEquals(Seq(b), dao.findByType("other", "alice").map(_.id))
    assertEquals(Set(b, c), dao.getAllByType("other").map(_.id).toSet)
    assertEquals(3, dao.getAll().size)
    assertEquals(Some("import"), dao.findId(a).flatMap(_.name))

    execution(100, b); execution(101, c)
    TestInjector.sql("insert into qualitometres_points_operations(codequalitometre, codeoperation, jobexecutionid) values (1, 1, 101)")
    assertEquals(Some(b), dao.findByExecution(100).map(_.id))
    assertEquals(Some(c), dao.getJobByJobExecutionId(101).map(_.id))
    // a by its type, c by the quality operations of its execution
    assertEquals(Set(a, c), dao.getAllQualityJob().map(_.id).toSet)
    // one row per type and directory: nom holds the type, description the directory
    assertEquals(Seq((Some("importQesout"), Some("/data/in"), a), (Some("other"), Some("/data/out"), b)),
      dao.getJobForArchiving().map(j => (j.name, j.description, j.id)))

    // Job b now has a journal line through execution 100 and a file row. Deleting b removes both,
    // and execution 101 of c stays.
    TestInjector.sql("insert into jobs_journal(job_execution_id, commentaire) values (100, 'info')",
      s"insert into jobs_execution_files(jobid) values ($b)")
    assertEquals(1, dao.delete(b, "alice"))
    assertEquals(None, dao.find(b))
    assertEquals(None, dao.findByExecution(100))
    assertEquals(Some(c), dao.findByExecution(101).map(_.id))
    assertEquals(0, count("jobs_journal") + count("jobs_execution_files"))
  }

  @Test def jobChainsAreWrittenReadAndCleared(): Unit = {
    clean()
    val Seq(a, b, c) = Seq("a", "b", "c").map(n => insert(job(n, "alice", "other")))
    // Three jobs are linked by two next-job links, a to b and b to c. getChain from b still
    // returns the chain from a.
    assertEquals(2, dao.updateChain(a, Seq(a, b, c)))
    assertEquals(Seq(a, b, c), dao.getChain(b))
    execution(200, a); execution(201, a)
    // b's previous job is a, and the later of a's two executions is 201. Job a has no previous
    // job, so the result is None.
    assertEquals(Some(201L), dao.getPreviousJobExecutionId(b))
    assertEquals(None, dao.getPreviousJobExecutionId(a))
    // Removing b's next link cuts c off, so the chain from a ends at b. clearChain then unlinks b
    // from a as well.
    assertEquals(1, dao.updateJobNext(b, None))
    assertEquals(Seq(a, b), dao.getChain(a))
    assertEquals(1, dao.clearChain(b))
    assertEquals(Seq(b), dao.getChain(b))
  }

  @Test def deletingAJobInTheMiddleOfAChainRelinksItsNeighbours(): Unit = {
    clean()
    val Seq(a, b, c) = Seq("a", "b", "c").map(n => insert(job(n, "alice", "other")))
    dao.updateChain(a, Seq(a, b, c))
    // Deleting b links a straight to c.
    assertEquals(1, dao.delete(b, "alice"))
    assertEquals(Seq(a, c), dao.getChain(c))
  }

  @Test def jobsWithStationMatchOnlyWholeCodes(): Unit = {
    clean()
    // parametres hold the filters as an escaped JSON text, as the jobs store them
    val coded = insert(job("codes", "alice", "other", """{"filters":"{\"codes\":[\"0611\",\"0612\"]}"}"""))
    val tagged = insert(job("tagged", "alice", "other", "stations #0612"))
    // 0612 matches inside the codes filter but 061 does not, and the cities filter finds nothing.
    // With no filter name, only the #0612 tag in plain parameters matches.
    assertEquals(Seq(coded), dao.getJobsWithStation("0612", Some("codes")).map(_.id))
    assertEquals(Seq(), dao.getJobsWithStation("061", Some("codes")))
    assertEquals(Seq(), dao.getJobsWithStation("0612", Some("cities")))
    assertEquals(Seq(tagged), dao.getJobsWithStation("0612", None).map(_.id))
  }
}
