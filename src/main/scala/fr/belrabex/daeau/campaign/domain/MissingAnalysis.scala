/*
 * Describes an analysis with a required parameter and four optional attributes, built from a SQL
 * row or a comma-separated string and written as JSON.
 */
package fr.belrabex.daeau.campaign.domain

import anorm.SqlParser.get
import anorm.~
import play.api.libs.json.{Json, Writes}

case class MissingAnalysis (
 parameter: String,
 unit: Option[String],
 fraction: Option[String],
 support: Option[String],
 localization: Option[String]
)

object MissingAnalysis {
 implicit val writes: Writes[MissingAnalysis] = Json.writes[MissingAnalysis]

 val parser = {
  // Columns are read by 1-based position, so the query must select them in this order.
  get[String](1) ~
   get[Option[String]](2) ~
   get[Option[String]](3) ~
   get[Option[String]](4) ~
   get[Option[String]](5) map {
   case parameter ~ unit ~ fraction ~ support ~ localization =>
    MissingAnalysis(parameter, unit, fraction, support, localization)
  }
 }

 private def toOpt(s:String) = if (s == "") None else Some(s)

 def parseFromString(string: String) : MissingAnalysis = {
  // The limit 5 keeps trailing empty fields, so "pH,,,," gives "pH" and four None values; fewer
  // than four commas makes the indexing below throw.
  val splittedString = string.split(",", 5)
  MissingAnalysis(
   splittedString(0),
   toOpt(splittedString(1)),
   toOpt(splittedString(2)),
   toOpt(splittedString(3)),
   toOpt(splittedString(4))
  )
 }

}
