/*
 * Holds a count per qualitometer and parameter, read from SQL result rows through an implicit
 * anorm row parser.
 */
package fr.belrabex.daeau.campaign.domain

import anorm.SqlParser._
import anorm._

case class CountValidatedParameter(
  qualitometer : Double,
  parameter : String,
  nb : Int
)

object CountValidatedParameter {
  implicit val parser: RowParser[CountValidatedParameter] = {
    // Columns are read by name, and qualitometre must convert to a Double.
    get[Double]("qualitometre") ~
      get[String]("parametre") ~
      get[Int]("nb") map {
      case qualitometer ~ parameter ~ nb =>
        CountValidatedParameter(qualitometer, parameter, nb)
    }
  }
}
