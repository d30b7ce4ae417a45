/*
 * Declares reading and replacing a station's network links; Guice uses the Anorm implementation
 * unless bound otherwise.
 */
package fr.belrabex.daeau.distribution_unit.links.network

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormDistributionNetworkDao])
trait DistributionNetworkDao {
  def getNetworks(idStation: Long): Seq[DistributionNetworkLink]
  /**
   * WC variants take the caller's connection, so callers can combine them in one transaction.
   */
  def getNetworksWC(idStation: Long)(implicit c: Connection): Seq[DistributionNetworkLink]
  def updateNetworks(idStation: Int, networks: Seq[DistributionNetworkLink]) : Int
  def updateNetworksWC(idStation: Int, networks: Seq[DistributionNetworkLink])(implicit c: Connection) : Int
}
