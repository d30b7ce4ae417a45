package fr.belrabex.utils

import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.{DateTime, DateTimeZone}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json.{JsNull, JsNumber, JsString, Json}

/**
 * Checks that DateTime values go to JSON as epoch milliseconds, are read back from numbers only,
 * and that the optional format maps None to and from JsNull.
 */
class DateTimeFormatUtilTest {
  @Test def datesAreEpochMilliseconds(): Unit = {
    val newYear = new DateTime(2020, 1, 1, 0, 0, DateTimeZone.UTC)
    // 2020-01-01T00:00 UTC is 1577836800000 ms after the epoch.
    assertEquals(JsNumber(1577836800000L), Json.toJson(newYear))
    assertEquals(newYear.getMillis, JsNumber(1577836800000L).as[DateTime].getMillis)
    // A date string is rejected, not parsed.
    assertTrue(JsString("2020-01-01").validate[DateTime].isError)
    assertEquals(JsNull, datetimeFormatOpt.writes(None))
    assertEquals(None, datetimeFormatOpt.reads(JsNull).get)
    assertEquals(Some(newYear.getMillis), datetimeFormatOpt.reads(JsNumber(1577836800000L)).get.map(_.getMillis))
  }
}
