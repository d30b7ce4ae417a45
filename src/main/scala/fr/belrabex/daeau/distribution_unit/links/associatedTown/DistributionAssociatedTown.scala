/*
 * Maps one station-to-town row between the database and JSON. The implicit row parser builds the
 * case class from a result row, and the implicit format writes and reads it as JSON.
 */
package fr.belrabex.daeau.distribution_unit.links.associatedTown

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import play.api.libs.json.Format

case class DistributionAssociatedTown(
  idStation                : Option[Long],
  city                     : Option[String],
  member                   : Option[Boolean],
  servedPopulation         : Option[Int]
)

object DistributionAssociatedTown {
  implicit val format: Format[DistributionAssociatedTown] = Jsonx.formatCaseClass[DistributionAssociatedTown]
  implicit val parser: RowParser[DistributionAssociatedTown] = {
    // Columns are read by position 1 to 4, not by name, so the query must select them in this
    // order. Each is read as an Option, so a SQL NULL gives None rather than an error.
    get[Option[Long]](1) ~
      get[Option[String]](2) ~
      get[Option[Boolean]](3) ~
      get[Option[Int]](4) map {
      case idStation ~ city ~ member ~ servedPopulation =>
        DistributionAssociatedTown(idStation, city, member, servedPopulation)
    }
  }
}
