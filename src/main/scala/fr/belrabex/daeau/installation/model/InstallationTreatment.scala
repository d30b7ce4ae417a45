/*
 * Holds an installation's treatment data: capacities, treated parameters, processing sector,
 * decree and reject authorisations.
 */
package fr.belrabex.daeau.installation.model

import org.joda.time.DateTime

/**
 * Only idStation is mandatory; every other field may be absent.
 */
case class InstallationTreatment(
  idStation: Long,
  monitoringProgram: Option[Boolean],
  exemptionOrder: Option[String],
  nominalCapacity: Option[Double],
  nominalHourlyCapacity: Option[Double],
  treatedParams: Option[String],
  processingSector: Option[String],
  autorisationDecree: Option[Boolean],
  numDecree: Option[String],
  autorisationDecreeDate: Option[DateTime],
  decreeDuration: Option[Int],
  rejectAutorisation: Option[Boolean],
  rejectAutorisationDate: Option[DateTime],
  building: Option[Boolean]
)
