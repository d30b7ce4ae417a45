/*
 * Gathers a distribution unit's link collections (contributors, associated stations and towns,
 * counters, networks) into one record, with a Play JSON format to read and write them as a single
 * object.
 */
package fr.belrabex.daeau.distribution_unit.domain

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.daeau.distribution_unit.links.associatedTown.DistributionAssociatedTown
import fr.belrabex.daeau.distribution_unit.links.counter.DistributionCounter
import fr.belrabex.daeau.distribution_unit.links.network.DistributionNetworkLink
import fr.belrabex.daeau.station.links.contributor.StationContributorLink
import fr.belrabex.daeau.station.links.stationlink.StationLinkDetailed
import play.api.libs.json.Format

/**
 * Each link list defaults to Some of an empty sequence, so a record built from only an id carries
 * empty lists rather than None.
 */
case class DistributionUnitLinks(id: Option[Int],
                                 link_contributors: Option[Seq[StationContributorLink]] = Some(Seq()),
                                 link_associatedStations: Option[Seq[StationLinkDetailed]] = Some(Seq()),
                                 link_associatedTowns: Option[Seq[DistributionAssociatedTown]] = Some(Seq()),
                                 link_counters: Option[Seq[DistributionCounter]] = Some(Seq()),
                                 link_networks: Option[Seq[DistributionNetworkLink]] = Some(Seq()))

object DistributionUnitLinks {
  /**
   * Jsonx derives this format from the constructor fields, so each link element type needs its own
   * implicit Format in scope.
   */
  implicit val format: Format[DistributionUnitLinks] = Jsonx.formatCaseClass
}
