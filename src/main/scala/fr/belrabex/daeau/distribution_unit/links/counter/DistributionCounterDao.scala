/*
 * This is the counter DAO contract, which Guice binds to the Anorm implementation by default.
 * Methods ending in WC use the caller's Connection, and the others manage their own transaction.
 */
package fr.belrabex.daeau.distribution_unit.links.counter

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormDistributionCounterDao])
trait DistributionCounterDao {
  def getCounters(idStation: Long): Seq[DistributionCounter]
  def getCountersWC(idStation: Long)(implicit c: Connection): Seq[DistributionCounter]

  def updateCounters(idStation: Int, counters: Seq[DistributionCounter]): Int
  def updateCountersWC(idStation: Int, counters: Seq[DistributionCounter])(implicit c: Connection): Int

  def getCountersWC(idStations: Option[Seq[Long]])(implicit c: Connection): Seq[DistributionCounter]
}
