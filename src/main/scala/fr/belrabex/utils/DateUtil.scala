package fr.belrabex.utils

import org.joda.time.DateTime

object DateUtil {
  /** A complete quoted SQL timestamp literal in the JVM zone, e.g. '2024-01-01 00:00:00'. */
  def getPostgreDate(d: DateTime): String = "'" + d.toString("yyyy-MM-dd HH:mm:ss") + "'"
}
