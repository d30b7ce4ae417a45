/*
 * Represents a link between an installation and a network, with a JSON format and an Anorm row
 * parser that builds it from a SQL result row.
 */
package fr.belrabex.daeau.distribution_unit.links.network

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm._
import anorm.SqlParser.get
import play.api.libs.json.Format

case class DistributionNetworkLink(id: Option[Long], idInstallation: Option[Long], idNetwork: Option[Long],
                                   code: Option[String], name: Option[String])

object DistributionNetworkLink {
  implicit val format: Format[DistributionNetworkLink] = Jsonx.formatCaseClass[DistributionNetworkLink]
  implicit val parser: RowParser[DistributionNetworkLink] = {
    // Columns are read by position, one through five, so the query must select id, installation
    // id, network id, code and name in exactly that order; SQL nulls become None.
    get[Option[Long]](1) ~
      get[Option[Long]](2) ~
      get[Option[Long]](3) ~
      get[Option[String]](4) ~
      get[Option[String]](5) map {
      case id ~ idInstallation ~ idNetwork ~ code ~ name =>
        DistributionNetworkLink(id, idInstallation, idNetwork, code, name)
    }
  }
}
