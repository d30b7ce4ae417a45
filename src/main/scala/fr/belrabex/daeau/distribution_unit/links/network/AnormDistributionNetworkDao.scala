/*
 * Reads and replaces the links between a station and its distribution networks in aep_udi_reseaux
 * through Anorm. Each public method opens a transaction on the injected database and hands off to
 * its WC twin. The WC twin runs on a caller-supplied connection, so several calls can share one
 * transaction.
 */
package fr.belrabex.daeau.distribution_unit.links.network

import java.sql.Connection
import javax.inject.Inject

import anorm.{SqlParser, SqlStringInterpolation}
import fr.belrabex.daeau.distribution_unit.links.network.DistributionNetworkLink.parser
import play.api.db.Database

class AnormDistributionNetworkDao @Inject()(implicit database: Database)
  extends DistributionNetworkDao {

  override def getNetworks(idStation: Long): Seq[DistributionNetworkLink] = database.withTransaction { implicit c =>
    getNetworksWC(idStation)
  }

  override def getNetworksWC(idStation: Long)(implicit c: Connection): Seq[DistributionNetworkLink] =
    // The inner join drops any link whose codereseau has no matching installation row, so such
    // links are never returned.
    SQL"""SELECT netw.*, inst.identifiant, inst.nom FROM aep_udi_reseaux netw
              inner join aep_installations inst on (inst.codeinstallation = netw.codereseau)
             where netw.codeinstallation = $idStation""".as[Seq[DistributionNetworkLink]](parser.*)

  override def updateNetworks(idStation: Int, networks: Seq[DistributionNetworkLink]): Int =
    database.withTransaction { implicit c =>
      updateNetworksWC(idStation, networks)
    }

  override def updateNetworksWC(idStation: Int, networks: Seq[DistributionNetworkLink])(implicit c: Connection): Int = {
    // Replacement is delete-then-insert: every existing link of the station goes first, so an
    // empty networks list leaves it with none.
    SQL"DELETE FROM aep_udi_reseaux WHERE codeinstallation = $idStation".executeUpdate()

    // Returns the summed insert counts, e.g. three networks give 3; rows removed by the delete are
    // not counted.
    networks.map { network =>
      // a network without an id takes the table's current maximum id plus one
      val id = network.id.getOrElse(
        SQL"select coalesce(max(id),0) + 1 from aep_udi_reseaux"
          .as(SqlParser.scalar[Long].single))
      SQL"""INSERT INTO aep_udi_reseaux( id, codeinstallation, codereseau) VALUES (
                        ${id},
                        ${network.idInstallation},
                        ${network.idNetwork}
                    )""".executeUpdate()
    }.sum
  }
}
