/*
 * A case class holds one scenario's allocated volumes (the total plus LowWater and NotLowWater
 * splits), two rule flags and optional Sup/Sout variants, and its companion supplies a JSON
 * Format.
 */
package fr.belrabex.daeau.agri_mobile.par.domain.scenario

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

/**
 * The code does not check that the splits add up to the total, or that a Sup value comes with its
 * Sout value.
 */
case class PARScenarioVolumes(idScenario: Long,
                              volumeAllocated: Double,
                              volumeAllocatedLowWater: Double,
                              volumeAllocatedNotLowWater: Double,
                              hasSkimmingRules: Boolean,
                              hasArbitrationRules: Boolean,
                              volumeAllocatedSup: Option[Double],
                              volumeAllocatedSout: Option[Double],
                              volumeAllocatedLowWaterSup: Option[Double],
                              volumeAllocatedLowWaterSout: Option[Double],
                              volumeAllocatedNotLowWaterSup: Option[Double],
                              volumeAllocatedNotLowWaterSout: Option[Double])

object PARScenarioVolumes {
  /**
   * Jsonx derives this Format at compile time, and the imported encoder keeps field names as JSON
   * keys.
   */
  implicit val format: Format[PARScenarioVolumes] = Jsonx.formatCaseClass[PARScenarioVolumes]
}
