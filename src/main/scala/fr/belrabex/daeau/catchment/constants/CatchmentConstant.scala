/*
 * Holds shared catchment constants: integer codes 0 to 4 for value statistics such as MIN, MAX and
 * AVERAGE, plus string keys for aggregation modes and result categories.
 */
package fr.belrabex.daeau.catchment.constants

object CatchmentConstant {
  val LAST_VALUE = 0
  val MIN = 1
  val MAX = 2
  val AVERAGE = 3
  val P90 = 4
  val AVERAGE_SUBSTANCE = "AVERAGE_SUBSTANCE"
  val MAX_SUBSTANCE = "MAX_SUBSTANCE"
  val AVERAGE_SUM = "AVERAGE_SUM"
  val MAX_SUM = "MAX_SUM"
  val MISSING_DATA = "missingData"
  val NITRATES_PESTICIDES = "nitratesAndPesticides"
  val NITRATES = "nitrates"
  val PESTICIDES = "pesticides"
  val NO_CONTAMINATION = "noContaminationHigherThanThreshold"
  val EXCEEDING = "EXCEEDING"
}
