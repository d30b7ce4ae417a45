/*
 * Builds SQL condition fragments for measure queries from optional filters. Each method returns an
 * empty string when the filter adds nothing, so callers can simply concatenate the results.
 */
package fr.belrabex.utils

import org.joda.time.DateTime

object MeasureUtils {

  def getDatesSQL(start: Option[DateTime], end: Option[DateTime]): String = {
    val result = List(
      start.map(start => "datemesure >= " + DateUtil.getPostgreDate(start)),
      end.map(end => "datemesure <= " + DateUtil.getPostgreDate(end))
    ).flatten.mkString(" AND ")
    // For example, a start date alone gives "AND datemesure >= <date>", and two dates are joined
    // by AND.
    if (result.nonEmpty)
      "AND " + result
    else
      ""
  }

  def getValidOnlySQL(validOnly: Option[Boolean] = None): String = {
    var sql = ""
    // Both None and Some(false) add no condition.
    if (validOnly.contains(true)) {
      sql += " AND qualificationmesure = 1 AND statutmesure IN (2, 3)"
    }
    sql
  }

  /**
    *
    * @param status list of measure status codes to filter on
    */
  def getStatusSQL(status: Option[List[Int]] = None): String = {
    var sql = ""
    status match {
      case Some(stats) =>
        // A list holding all of 1 to 4 adds no filter, and so does an empty list. Some(List(1, 3))
        // gives " AND COALESCE(statutmesure, 1) IN (1, 3)", so a null status matches as 1.
        if (!List(1, 2, 3, 4).forall(stats.contains)) {
          if (stats.contains(1))
            sql += " AND COALESCE(statutmesure, 1) IN (" + stats.mkString(", ") + ")"
          else if (stats.nonEmpty)
            sql += " AND statutmesure IN (" + stats.mkString(", ") + ")"
        }
      case _ =>
    }
    sql
  }

  def getQualificationSQL(qualifications: Option[List[Int]] = None): String = {
    var sql = ""
    qualifications match {
      case Some(quals) =>
        if (!List(1, 2, 3, 4).forall(quals.contains)) {
          // Here a null qualification matches as 4. This fragment has no leading space.
          if (quals.contains(4))
            sql += "AND COALESCE(qualificationmesure, 4) IN (" + quals.mkString(", ") + ")"
          else if (quals.nonEmpty)
            sql += "AND qualificationmesure IN (" + quals.mkString(", ") + ")"
        }
      case _ =>
    }
    sql
  }
}
