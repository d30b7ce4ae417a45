package utils

import anorm._

import java.sql.Connection

object AbstractDao {

  def insert(table: String, fields: Seq[String]) : SqlQuery = SQL(getStringInsert(table, fields))

	def getStringInsert(table: String, fields: Seq[String]) =
		s"INSERT INTO $table(${fields.mkString(",")}) VALUES(${fields.map(c => s"{$c}").mkString(",")})"

	def find(table: String, id: Long) = findBy(table, "id")

	def findBy(table: String, field: String): String = findBy(table, Seq(field))

	def findBy(table: String, fields: Seq[String]): String = {
		s"SELECT * FROM $table WHERE ${fields.map(field => s"$field={$field}").mkString(" AND ")}"
	}

	def deleteWith(table: String, params: Seq[(String, String)])(implicit c: Connection):Int  = {
		val paramsString = params.map(param => s"${param._1} = ${param._2}").mkString(" AND ")
		SQL(s"DELETE FROM $table WHERE $paramsString").executeUpdate()
	}

	def deleteAll(allParams: Seq[(String, Seq[(String, String)])])(implicit c: Connection) {
		allParams.foreach {
			couple => deleteWith(couple._1, couple._2)
		}
	}
}
