/*
 * Flattens a distribution unit's own attributes and its five link collections into one case class,
 * so both can be handled and serialized as a single JSON object. The auxiliary constructor builds
 * an instance from a DistributionUnit and a DistributionUnitLinks by copying every attribute field
 * and every link field across. The companion holds the implicit Format used for reading and
 * writing it.
 */
package fr.belrabex.daeau.distribution_unit.domain

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.daeau.distribution_unit.links.associatedTown.DistributionAssociatedTown
import fr.belrabex.daeau.distribution_unit.links.counter.DistributionCounter
import fr.belrabex.daeau.distribution_unit.links.network.DistributionNetworkLink
import fr.belrabex.daeau.station.links.contributor.StationContributorLink
import fr.belrabex.daeau.station.links.stationlink.StationLinkDetailed
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Every attribute is optional and defaults to None. The link lists default to Some(Seq()), so a
 * unit built with the primary constructor and no links carries empty lists rather than missing
 * ones.
 */
case class DistributionUnitWithLinks(
  id: Option[Int] = None,
  code: Option[String] = None,
  name: Option[String] = None,
  geographicSector: Option[String] = None,
  creationDate: Option[DateTime] = None,
  exploitationModeCode: Option[Int] = None,
  subscriberNumber: Option[Double] = None,
  productionQuantity: Option[Double] = None,
  distributedQuantity: Option[Double] = None,
  descriptive: Option[String] = None,
  mnemonic: Option[String] = None,
  waterNature: Option[Double] = None,
  managementUnit: Option[Long] = None,
  decreePopulation: Option[Double] = None,
  permanentPopulation: Option[Double] = None,
  summerPopulation: Option[Double] = None,
  winterPopulation: Option[Double] = None,
  dataOrigin: Option[String] = None,
  status: Option[Int] = None,
  loginStatus: Option[String] = None,
  dateStatus: Option[DateTime] = None,
  updateLogin: Option[String] = None,
  updateDate: Option[DateTime] = None,
  lengthWaterPipe: Option[Double] = None,
  linearOutConnection: Option[Double] = None,
  aepNetworkRenewalRate: Option[Double] = None,
  nbConnections: Option[Int] = None,
  lengthConnections: Option[Double] = None,
  averageAgeConnection: Option[Double] = None,
  mixteSyndicate: Option[Boolean] = None,
  member: Option[Boolean] = None,
  enterYear: Option[Int] = None,
  exitYear: Option[Int] = None,
  treatedlength: Option[Double] = None,
  connectionWithoutCounter: Option[Int] = None,
  sector: Option[Long] = None,
  state: Option[Long] = None,
  link_contributors: Option[Seq[StationContributorLink]] = Some(Seq()),
  link_associatedStations: Option[Seq[StationLinkDetailed]] = Some(Seq()),
  link_associatedTowns: Option[Seq[DistributionAssociatedTown]] = Some(Seq()),
  link_counters: Option[Seq[DistributionCounter]] = Some(Seq()),
  link_networks: Option[Seq[DistributionNetworkLink]] = Some(Seq())) {

  /**
   * Links are copied from the links argument as they are. If, for example, links.link_counters is
   * None, the result holds None rather than the Some(Seq()) default.
   */
  def this(distributionUnit: DistributionUnit, links: DistributionUnitLinks) {
    // Arguments are passed by position in the primary parameter list's order. Many neighbouring
    // fields share a type, such as the run of Option[Double] populations, so adding or reordering
    // a field without matching it here still compiles but shifts values into the wrong fields.
    this(
      distributionUnit.id,
      distributionUnit.code,
      distributionUnit.name,
      distributionUnit.geographicSector,
      distributionUnit.creationDate,
      distributionUnit.exploitationModeCode,
      distributionUnit.subscriberNumber,
      distributionUnit.productionQuantity,
      distributionUnit.distributedQuantity,
      distributionUnit.descriptive,
      distributionUnit.mnemonic,
      distributionUnit.waterNature,
      distributionUnit.managementUnit,
      distributionUnit.decreePopulation,
      distributionUnit.permanentPopulation,
      distributionUnit.summerPopulation,
      distributionUnit.winterPopulation,
      distributionUnit.dataOrigin,
      distributionUnit.status,
      distributionUnit.loginStatus,
      distributionUnit.dateStatus,
      distributionUnit.updateLogin,
      distributionUnit.updateDate,
      distributionUnit.lengthWaterPipe,
      distributionUnit.linearOutConnection,
      distributionUnit.aepNetworkRenewalRate,
      distributionUnit.nbConnections,
      distributionUnit.lengthConnections,
      distributionUnit.averageAgeConnection,
      distributionUnit.mixteSyndicate,
      distributionUnit.member,
      distributionUnit.enterYear,
      distributionUnit.exitYear,
      distributionUnit.treatedlength,
      distributionUnit.connectionWithoutCounter,
      distributionUnit.sector,
      distributionUnit.state,
      links.link_contributors,
      links.link_associatedStations,
      links.link_associatedTowns,
      links.link_counters,
      links.link_networks
    )
  }
}

object DistributionUnitWithLinks {
  /**
   * Jsonx.formatCaseClass is used because the class has 42 parameters, more than the 22 that
   * Play's own Json.format macro supports. Being an implicit in the companion object, it is found
   * wherever a Format[DistributionUnitWithLinks] is needed without an import.
   */
  implicit val format: Format[DistributionUnitWithLinks] = Jsonx.formatCaseClass[DistributionUnitWithLinks]
}
