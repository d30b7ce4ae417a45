/*
 * Checks that a hydrometric station's chart options are stored as one row per data type. An update
 * replaces the rows of the types it is given and keeps the others, and a read returns each row
 * with the station code set.
 */
package fr.belrabex.daeau.hydrometry

import fr.belrabex.TestInjector
import fr.belrabex.daeau.hydrometry.chartOptions.{HydrometerChartOptions, HydrometerChartOptionsDao}
import org.joda.time.DateTime
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class HydrometerChartOptionsDaoTest {
  private val dao = TestInjector.get(classOf[HydrometerChartOptionsDao])

  @Test def optionsAreReplacedPerType(): Unit = {
    TestInjector.sql("delete from hydro_echelles")
    val start = new DateTime(2020, 1, 1, 0, 0)
    val heights = HydrometerChartOptions(None, minYear = Some(10), maxYear = Some(20), dataType = Some("5"),
      displayData = Some(true), statsCalculationStartDate = Some(start))
    val untyped = HydrometerChartOptions(None, minYear = Some(1), displayXIntervalYear = Some("month"))
    // Two options give two rows. The second update, for type 5 alone, writes one row, and the
    // untyped row is still read back afterwards.
    assertEquals(2, dao.update("H1", Seq(heights, untyped)))
    assertEquals(1, dao.update("H1", Seq(heights.copy(minYear = Some(9)))))

    val options = dao.getOptions("H1").sortBy(_.dataType)
    assertEquals(Seq(Some("-1"), Some("5")), options.map(_.dataType)) // a missing type is stored as "-1"
    // minYear comes back as a Double.
    assertEquals((Some("H1"), Some(1.0), Some("month")), (options.head.code, options.head.minYear, options.head.displayXIntervalYear))
    assertEquals((Some(9.0), Some(20.0), Some(true)), (options(1).minYear, options(1).maxYear, options(1).displayData))
    assertEquals(Some(start.getMillis), options(1).statsCalculationStartDate.map(_.getMillis))
    // An unknown station code yields an empty list.
    assertEquals(Seq(), dao.getOptions("H2"))
  }
}
