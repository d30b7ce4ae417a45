/*
 * Tests the job log DAO. Lines are written per execution and read in full, or newest first with a
 * limit and a total count. They are also listed as distinct statuses, gathered over several
 * executions and deleted per execution, and each station is summed up by its worst status.
 */
package fr.belrabex.daeau.job

import fr.belrabex.TestInjector
import fr.belrabex.daeau.job.itf.JobLogsDao
import fr.belrabex.daeau.job.model.JobLog
import org.joda.time.DateTime
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class JobLogsDaoTest {
  private val dao = TestInjector.get(classOf[JobLogsDao])

  private def log(execId: Long, status: String, station: String, minute: Int): Int =
    // The minute sets the timestamp, so the newest line can be told apart by its value.
    dao.insert(JobLog(status, Some(s"$status at $minute"), Some(new DateTime(2024, 3, 1, 10, minute)), Some(station), execId))

  @Test def jobLogsAreWrittenReadAndDeleted(): Unit = {
    TestInjector.sql("delete from jobs_journal")
    assertEquals(1, log(10, "info", "S1", 1))
    log(10, "error", "S1", 2)
    log(10, "info", "S2", 3)
    log(11, "success", "S3", 1)

    assertEquals(Seq("S1", "S1", "S2"), dao.getByJobExecutionId(10).flatMap(_.station).sorted)
    // With limit 1, only the newest line, info at minute 3, is returned, and the total still
    // counts all 3 lines.
    val (newest, total) = dao.getByJobExecutionIdLight(10, Some(1))
    assertEquals((Seq(Some("info at 3")), 3), (newest.map(_.value), total))
    // With no limit, all three lines of execution 10 are returned.
    assertEquals(3, dao.getByJobExecutionIdLight(10)._1.size)
    assertEquals(Set("info", "error"), dao.getExecutionAllStatus(10).toSet)
    assertEquals(Seq(10L, 10L, 10L, 11L), dao.getLogsByExecutionIds(Seq(10L, 11L)).map(_.jobExecutionId).sorted)

    // Returns true once lines are deleted, and execution 11 keeps its line.
    assertTrue(dao.deleteByJobExecutionId(10))
    assertEquals(Seq(), dao.getByJobExecutionId(10))
    assertEquals(1, dao.getByJobExecutionId(11).size)
  }

  @Test def stationsInLogsKeepTheirWorstStatus(): Unit = {
    TestInjector.sql("delete from jobs_journal")
    Seq("success", "error", "warning").zipWithIndex.foreach { case (s, i) => log(20, s, "S1", i) }
    // " S2 " and "S2" are one station once trimmed
    log(20, "info", " S2 ", 4)
    log(20, "warning", "S2", 5)
    log(20, "success", "S3", 6)
    log(20, "info", "S4", 7)
    // Ranks are error 3, warning 2, success 1 and info 0, and each station keeps its highest. S1
    // logged success, error and warning and gets 3, and S4 logged only info and gets 0.
    assertEquals(Seq(Seq(Some("S1"), Some(3)), Seq(Some("S2"), Some(2)), Seq(Some("S3"), Some(1)), Seq(Some("S4"), Some(0))),
      dao.getStationsInLogs(20).sortBy(_.head.toString))
  }
}
