package fr.belrabex.utils

object StringUtil {
  /**
   * The codes as quoted SQL literals for an IN list, e.g. 'a','b' (quotes inside are doubled).
   * An empty list gives NULL, so "in (NULL)" stays valid SQL and matches nothing.
   */
  def inListStr(codes: Seq[String]): String =
    if (codes.isEmpty) "NULL" else codes.map(c => "'" + c.replace("'", "''") + "'").mkString(",")
}
