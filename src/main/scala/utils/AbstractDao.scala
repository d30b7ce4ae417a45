/*
 * Builds Anorm SQL for generic inserts, lookups and deletes by putting table and column names into
 * the statement text and binding values as named parameters. insert and find wrap the string
 * builders. deleteWith runs on an implicit connection, and deleteAll calls it once per table, in
 * the given order.
 */
package utils

import anorm._

import java.sql.Connection

object AbstractDao {

  def insert(table: String, fields: Seq[String]) : SqlQuery = SQL(getStringInsert(table, fields))

	def getStringInsert(table: String, fields: Seq[String]) =
		// For table t and fields a, b this gives INSERT INTO t(a,b) VALUES({a},{b}), so each
		// placeholder is named after its column.
		s"INSERT INTO $table(${fields.mkString(",")}) VALUES(${fields.map(c => s"{$c}").mkString(",")})"

	def find(table: String, id: Long) = SQL(findBy(table, "id")).on("id" -> id)

	def findBy(table: String, field: String): String = findBy(table, Seq(field))

	def findBy(table: String, fields: Seq[String]): String = {
		// Fields a, b give WHERE a={a} AND b={b}.
		s"SELECT * FROM $table WHERE ${fields.map(field => s"$field={$field}").mkString(" AND ")}"
	}

	def deleteWith(table: String, params: Seq[(String, String)])(implicit c: Connection):Int  = {
		// Each value is bound with no SQL type, so PostgreSQL types it from its column, as a quoted literal.
		val paramsString = params.indices.map(i => s"${params(i)._1} = {p$i}").mkString(" AND ")
		// Placeholders are numbered p0, p1 by position rather than named by column, so one column
		// can appear twice. The result is the count of deleted rows.
		val untyped = ToStatement[String]((s, i, v) => s.setObject(i, v, java.sql.Types.OTHER))
		SQL(s"DELETE FROM $table WHERE $paramsString")
			.on(params.indices.map(i => NamedParameter(s"p$i", ParameterValue(params(i)._2, null, untyped))): _*).executeUpdate()
	}

	def deleteAll(allParams: Seq[(String, Seq[(String, String)])])(implicit c: Connection) {
		allParams.foreach {
			couple => deleteWith(couple._1, couple._2)
		}
	}
}
