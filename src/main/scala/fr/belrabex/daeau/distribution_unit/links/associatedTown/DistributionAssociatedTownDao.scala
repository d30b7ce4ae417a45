/*
 * Declares the data-access contract for towns linked to a station. Guice's ImplementedBy binds it
 * to the Anorm implementation when no other binding is given.
 */
package fr.belrabex.daeau.distribution_unit.links.associatedTown

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormDistributionAssociatedTownDao])
trait DistributionAssociatedTownDao {

  def getAssociatedTowns(idStation: Long): Seq[DistributionAssociatedTown]
  /**
   * WC variants take the caller's implicit Connection, so several calls can share one connection;
   * the plain variants take none.
   */
  def getAssociatedTownsWC(idStation : Long)(implicit c: Connection): Seq[DistributionAssociatedTown]

  def updateAssociatedTowns(idStation : Int, associatedTowns: Seq[DistributionAssociatedTown]): Int
  def updateAssociatedTownsWC(idStation : Int, associatedTowns: Seq[DistributionAssociatedTown]
                        )( implicit c : Connection): Int

  /**
   * Returns Unit, so callers get no count back.
   */
  def insertIfNotDefined(idStation: Int, associatedTowns: Seq[DistributionAssociatedTown]
                        )( implicit c : Connection): Unit
}
