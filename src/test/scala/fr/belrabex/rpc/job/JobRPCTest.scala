/*
 * Checks the job chain RPCs against JobChainService. The test inserts three jobs, starts the
 * service, stores a chain, reads it back through the RPC and through JobDao, then clears it. The
 * service is stopped in finally, and the second test stops it again so it never finds a responder.
 */
package fr.belrabex.rpc.job

import fr.belrabex.TestInjector
import fr.belrabex.daeau.job.itf.JobDao
import fr.belrabex.daeau.job.model.Job
import fr.belrabex.stubs.JobChainService
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class JobRPCTest {
  private val rpc = TestInjector.get(classOf[JobRPC])
  private val jobDao = TestInjector.get(classOf[JobDao])

  @Test def jobChainsGoThroughTheJobService(): Unit = {
    // The journal, execution-file and execution tables are emptied before jobs.
    TestInjector.sql("delete from jobs_journal", "delete from jobs_execution_files", "delete from jobs_execution", "delete from jobs")
    val Seq(a, b, c) = Seq("a", "b", "c").map(n =>
      jobDao.insert(Job(0L, Some(n), None, None, Some("alice"), None, Some("other"), None, None, None)).get)
    val service = TestInjector.get(classOf[JobChainService])
    service.start()
    try {
      // Storing a chain of three jobs that starts at a returns 2.
      assertEquals(2, rpc.updateJobChain(a, Seq(a, b, c)))
      // Any member of the chain yields the whole chain. The RPC returns Ints where JobDao returns
      // Longs.
      assertEquals(Seq(a, b, c).map(_.toInt), rpc.getJobChain(b))
      assertEquals(Seq(a, b, c), jobDao.getChain(c))
      assertEquals(2, rpc.clearJobChain(a))
      // After clearing, b's chain holds only b itself.
      assertEquals(Seq(b.toInt), rpc.getJobChain(b))
    } finally service.stop()
  }

  @Test def anRpcWithoutResponderFails(): Unit = {
    // The service is stopped here so the failure does not depend on which test ran first.
    TestInjector.get(classOf[JobChainService]).stop()
    assertThrows(classOf[IllegalStateException], () => rpc.getJobChain(1L))
  }
}
