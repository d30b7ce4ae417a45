/*
 * Checks the catchment sum query: analysis results are summed per station and operation with the
 * operation's sample date, restricted by the quality filter fields. The fixtures build two
 * stations with samples, operations and results, and each test reloads them first. One test runs
 * the query on a connection the caller supplies. The last one checks each filter field alone,
 * against rows that only that field picks out.
 */
package fr.belrabex.daeau.catchment

import fr.belrabex.TestInjector
import fr.belrabex.daeau.catchment.itf.CatchmentAnalysisDao
import fr.belrabex.daeau.catchment.model.CatchmentSumAnalysis
import fr.belrabex.daeau.quality.chronicAnalysis.QualityFilter
import org.joda.time.DateTime
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.db.Database

class CatchmentAnalysisDaoTest {
  private val dao = TestInjector.get(classOf[CatchmentAnalysisDao])

  // station 1: operation 10 (sample 100, 2020-03-02) with P1 0.1 and P2 0.2, operation 11 (sample 101, 2021-05-01)
  // with P1 0.5 and M1 9; station 2: operation 10 with P1 0.7
  private def fixtures(): Unit = TestInjector.sql(
    "delete from chroniques_analyses", "delete from qualitometres_points_operations", "delete from prelevements",
    """insert into prelevements (numprelevement, codequalitometre, codeoperation, datedebut) values
       (100, 1, 10, '2020-03-02'), (101, 1, 11, '2021-05-01'), (200, 2, 10, '2020-03-02')""",
    """insert into qualitometres_points_operations (codequalitometre, codeoperation, datedebut, codeproducteur) values
       (1, 10, '2020-03-02', 5), (1, 11, '2021-05-01', 6), (2, 10, '2020-03-02', 5)""",
    """insert into chroniques_analyses (codequalitometre, numanalyse, codeprelevement, codeoperation, codeparametre, resultat) values
       (1, 1, 100, 10, 'P1', 0.1), (1, 2, 100, 10, 'P2', 0.2), (1, 3, 101, 11, 'P1', 0.5), (1, 4, 101, 11, 'M1', 9),
       (2, 5, 200, 10, 'P1', 0.7)""")

  // (station, operation, sample day, sum rounded to 6 decimals), as a set: the query has no order
  private def rows(sums: Seq[CatchmentSumAnalysis]) =
    // Station and operation come back as Doubles; rounding absorbs float sums such as 0.1 + 0.2
    // giving 0.30000000000000004.
    sums.map(s => (s.qualitometer, s.operation, s.sampleDate.map(_.toLocalDate.toString), s.result.map(r => math.round(r * 1e6) / 1e6))).toSet

  @Test def sumsAnalysesPerOperation(): Unit = {
    fixtures()
    // Operation 10 sums P1 0.1 and P2 0.2 to 0.3; operation 11 gives only P1 0.5, since M1 is not
    // asked for; station 2 is left out.
    val sums = dao.getSumAnalysis(QualityFilter(stations = Some(Seq(1)), parameters = Some(Seq("P1", "P2"))))
    assertEquals(Set((1.0, 10.0, Some("2020-03-02"), Some(0.3)), (1.0, 11.0, Some("2021-05-01"), Some(0.5))), rows(sums))
  }

  @Test def sumsWithinDatesOnCallersConnection(): Unit = {
    fixtures()
    val filter = QualityFilter(parameters = Some(Seq("P1")),
      startDate = Some(new DateTime(2020, 1, 1, 0, 0)), endDate = Some(new DateTime(2020, 12, 31, 0, 0)))
    // Only 2020 samples pass the dates, so station 1 yields P1 0.1 of operation 10 and station 2
    // its 0.7.
    val sums = TestInjector.get(classOf[Database]).withConnection(c => dao.getSumAnalysisWC(filter)(c))
    assertEquals(Set((1.0, 10.0, Some("2020-03-02"), Some(0.1)), (2.0, 10.0, Some("2020-03-02"), Some(0.7))), rows(sums))
  }

  @Test def keepsTheAnalysesOfEachFieldSetAlone(): Unit = {
    fixtures()
    // job 8 has executions 9050 and 9052, job 9 has 9051; operation 11 of station 1 is at point 7
    TestInjector.sql("delete from jobs_execution where id in (9050, 9051, 9052)",
      "insert into jobs_execution (id, job_id) values (9050, 8), (9051, 9), (9052, 8)",
      "update chroniques_analyses set codesupport = 3, jobexecutionid = 9050 where numanalyse = 1",
      "update chroniques_analyses set codemethode = 'M' where numanalyse = 2",
      "update chroniques_analyses set jobexecutionid = 9051 where numanalyse = 3",
      "update chroniques_analyses set statut = '2' where numanalyse = 4",
      "update chroniques_analyses set qualification = '1', jobexecutionid = 9052 where numanalyse = 5",
      "update qualitometres_points_operations set codepoint = 7 where codequalitometre = 1 and codeoperation = 11")
    val (a1, a2, a3, a4, a5) = ((1.0, 10.0, Some("2020-03-02"), Some(0.1)), (1.0, 10.0, Some("2020-03-02"), Some(0.2)),
      (1.0, 11.0, Some("2021-05-01"), Some(0.5)), (1.0, 11.0, Some("2021-05-01"), Some(9.0)), (2.0, 10.0, Some("2020-03-02"), Some(0.7)))
    // Each filter matches one tagged analysis. Job 8 owns executions 9050 and 9052, so it matches
    // analyses 1 and 5; point 7 is operation 11, summing 0.5 and 9 to 9.5.
    Seq(QualityFilter(analysisId = Some(3)) -> Set(a3),
      QualityFilter(support = Some("3")) -> Set(a1),
      QualityFilter(method = Some("M")) -> Set(a2),
      QualityFilter(status = Some("2")) -> Set(a4),
      QualityFilter(qualification = Some("1")) -> Set(a5),
      QualityFilter(jobExecutionId = Some(9050L)) -> Set(a1),
      QualityFilter(jobId = Some(8L)) -> Set(a1, a5),
      QualityFilter(point = Some("7")) -> Set((1.0, 11.0, Some("2021-05-01"), Some(9.5)))
    ).foreach { case (filter, expected) => assertEquals(expected, rows(dao.getSumAnalysis(filter)), filter.toString) }
  }
}
