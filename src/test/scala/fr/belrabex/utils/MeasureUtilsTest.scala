package fr.belrabex.utils

import anorm._
import fr.belrabex.TestInjector
import org.joda.time.DateTime
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.db.Database

/**
 * Checks the SQL fragments built by MeasureUtils. The test prints the date fragment's text and
 * counts the measures of station 1 that each fragment, alone or combined, keeps.
 */
class MeasureUtilsTest {
  import MeasureUtils._

  // measures of station 1 kept by a fragment
  private def count(fragment: String): Int = TestInjector.get(classOf[Database]).withConnection { implicit c =>
    // The fragment is appended after the station condition, so it must start with AND, or be
    // empty.
    SQL(s"select count(*) from chroniques_hydro where codestation = 1 $fragment").as(SqlParser.scalar[Int].single)
  }

  @Test def fragmentsFilterMeasures(): Unit = {
    TestInjector.sql("delete from chroniques_hydro",
      """insert into chroniques_hydro (codestation, datemesure, mesure, statutmesure, qualificationmesure) values
         (1, '2019-12-31', 1, 1, 1), (1, '2020-02-01', 2, null, null), (1, '2020-03-01', 3, 2, 1), (1, '2020-04-01', 4, 3, 4)""")
    val dates = getDatesSQL(Some(new DateTime(2020, 1, 1, 0, 0)), Some(new DateTime(2020, 3, 15, 0, 0)))
    assertEquals("AND datemesure >= '2020-01-01 00:00:00' AND datemesure <= '2020-03-15 00:00:00'", dates)
    // Both bounds are inclusive. Only the February and March measures fall inside.
    assertEquals(2, count(dates))
    // Without bounds the fragment is empty, so nothing is filtered.
    assertEquals("", getDatesSQL(None, None))
    assertEquals(" AND COALESCE(statutmesure, 1) IN (1, 3)", getStatusSQL(Some(List(1, 3))))
    assertEquals(3, count(getStatusSQL(Some(List(1, 3))))) // a missing status counts as 1
    assertEquals(1, count(getStatusSQL(Some(List(2)))))
    assertEquals(1, count(getValidOnlySQL(Some(true)))) // qualification 1 and status 2 or 3
    assertEquals("", getValidOnlySQL(Some(false)))
    // The April row has qualification 4 and the February row has none, so both are kept.
    assertEquals(2, count(getQualificationSQL(Some(List(4))))) // a missing qualification counts as 4
    // The dates keep February and March, and the status keeps 2019, February and April. Only
    // February passes both.
    assertEquals(1, count(dates + getStatusSQL(Some(List(1, 3)))))
  }
}
