/*
 * Checks the catchment figures computed from quality analyses and per-operation pesticide sums
 * against the options. They cover annual averages and maxima of sums, non-conformity percentages,
 * the contamination state, threshold tests, the value used under each criterion and the evolution
 * between two periods. The helpers date everything on March 2 of the given year, so year,
 * operation and result are what vary.
 */
package fr.belrabex.daeau.catchment

import fr.belrabex.daeau.catchment.constants.CatchmentConstant._
import fr.belrabex.daeau.catchment.model.{CatchmentOptionsState, CatchmentSumAnalysis}
import fr.belrabex.daeau.catchment.utils.CatchmentUtil._
import fr.belrabex.daeau.quality.chronicAnalysis.QualityAnalysis
import fr.belrabex.daeau.quality.threshold.ParameterThreshold
import fr.belrabex.daeau.quality.utils.AnalysisUtil
import org.joda.time.DateTime
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class CatchmentUtilTest {
  // nitrates 50, pesticides 0.1 each (P1: 0.05) and 0.5 for a sum, judged on the max
  private val options = CatchmentOptionsState(50, 0.1, 0.5, Seq(ParameterThreshold(Some("P1"), Some(0.05))), Seq(), MAX, None, None)

  /**
   * Remark defaults to "1" and LQ to none; only the below-LQ case sets them.
   */
  private def analysis(operation: Int, year: Int, parameter: String, result: Double, remark: String = "1", lq: Option[Double] = None) =
    QualityAnalysis(1, operation, operation, operation, sampleDate = Some(new DateTime(year, 3, 2, 0, 0)),
      parameter = Some(parameter), result = Some(result), remark = Some(remark), lq = lq)

  private def sum(operation: Int, year: Int, result: Double) =
    CatchmentSumAnalysis(1, operation, Some(new DateTime(year, 3, 2, 0, 0)), Some(result))

  /**
   * Results are floating point, so they are compared within 1e-9 rather than exactly.
   */
  private def near(expected: Double, actual: Option[Double]): Unit = assertEquals(expected, actual.get, 1e-9)

  @Test def catchmentFigures(): Unit = {
    val nitrates = Seq(analysis(10, 2020, "NO3", 60), analysis(11, 2021, "NO3", 40))
    val pesticides = Seq(analysis(10, 2020, "P1", 0.06), analysis(11, 2021, "P2", 0.05))
    // By year, 2020 averages 0.6 and 0.4 to 0.5 and 2021 has 0.2; the largest single sum is 0.6.
    val sums = Seq(sum(10, 2020, 0.6), sum(12, 2020, 0.4), sum(11, 2021, 0.2))

    near((0.5 + 0.2) / 2, averageOfAnnualAverageSumPesticides(sums)) // each year weighs the same
    near(0.5, maxOfAnnualAverageSumPesticides(sums))
    near(0.6, maxSumPesticides(sums))
    // P1 reaches 0.06 and P2 0.05, the larger being 0.06.
    near(0.06, maxAverageOfAnnualAverageByParameter(pesticides))

    near(50, nitratesNonConformityPercentage(nitrates, options)) // 60 > 50 in one operation of two
    near(50, substanceNonConformityPercentage(pesticides, options)) // P1 0.06 > its own 0.05, P2 0.05 <= 0.1
    // One sum of three, 0.6, is above the 0.5 sum threshold.
    near(100.0 / 3, sumPesticidesNonConformityPercentage(sums, options))
    near(50, pesticidesNonConformityPercentage(pesticides, sums, options)) // sums matched by "1.0:10.0"
    assertEquals(NITRATES_PESTICIDES, getContaminationState(nitrates, pesticides, sums, options))

    near(60, getUsedValue(nitrates, options))
    // From 20 to 25 is a rise of 25 %, as is 0.4 to 0.5 on the next line.
    near(25, calculateEvolution(Seq(analysis(10, 2020, "NO3", 20)), Seq(analysis(11, 2021, "NO3", 25)), options))
    near(25, calculateSumPesticidesEvolution(Seq(sum(10, 2020, 0.4)), Seq(sum(11, 2021, 0.5))))
    // An empty list yields None rather than a number.
    assertEquals(None, averageOfAnnualAverageSumPesticides(Seq()))
  }

  @Test def contaminationStates(): Unit = {
    val (highNitrate, lowNitrate) = (Seq(analysis(10, 2020, "NO3", 60)), Seq(analysis(10, 2020, "NO3", 40)))
    val (highPesticide, lowPesticide) = (Seq(analysis(10, 2020, "P2", 0.2)), Seq(analysis(10, 2020, "P2", 0.01)))
    // No analyses and no sums give missing data, while low nitrates alone already give no
    // contamination.
    assertEquals(MISSING_DATA, getContaminationState(Seq(), Seq(), Seq(), options))
    assertEquals(NITRATES, getContaminationState(highNitrate, lowPesticide, Seq(), options))
    assertEquals(PESTICIDES, getContaminationState(lowNitrate, highPesticide, Seq(), options))
    assertEquals(NITRATES_PESTICIDES, getContaminationState(highNitrate, highPesticide, Seq(), options))
    assertEquals(NO_CONTAMINATION, getContaminationState(lowNitrate, Seq(), Seq(), options))
    assertEquals(EXCEEDING, getPesticidesState(lowPesticide, Seq(sum(10, 2020, 0.6)), options)) // the sum exceeds
  }

  @Test def thresholdsExceededOrNot(): Unit = {
    assertTrue(isExceedNitrates(Seq(analysis(10, 2020, "NO3", 50.1)), options))
    assertFalse(isExceedNitrates(Seq(analysis(10, 2020, "NO3", 50)), options)) // equal is not above
    assertEquals(0.05, getSpecificThreshold("P1", options))
    assertEquals(0.1, getSpecificThreshold("P2", options)) // no own threshold: the pesticide one
    val p1 = Seq(analysis(10, 2020, "P1", 0.02), analysis(10, 2020, "P1", 0.07)) // average 0.045, max 0.07
    assertFalse(isExceedAverageSubstance(p1, options))
    assertTrue(isExceedMaxSubstance(p1, options))
    // The calculation method decides the test: the max 0.07 exceeds 0.05, but the average 0.045
    // does not.
    assertTrue(isExceedPesticides(p1, Seq(), options.copy(calculationMethod = Seq(MAX_SUBSTANCE))))
    assertFalse(isExceedPesticides(p1, Seq(), options.copy(calculationMethod = Seq(AVERAGE_SUBSTANCE))))
    val sums = Seq(sum(10, 2020, 0.4), sum(11, 2020, 0.7)) // average 0.55, max 0.7
    // An average of 0.55 is above 0.5, while a lone 0.5 is not, since equal does not exceed.
    assertTrue(isExceedAverageSumSubstance(sums, options))
    assertFalse(isExceedAverageSumSubstance(Seq(sum(10, 2020, 0.5)), options))
    assertTrue(isExceedMaxSumSubstance(sums, options))
  }

  @Test def usedValueByCriterionAndQuantificationLimit(): Unit = {
    val values = Seq(analysis(10, 2020, "NO3", 5), analysis(11, 2022, "NO3", 3), analysis(12, 2021, "NO3", 9))
    def used(criterion: Int) = getUsedValue(values, options.copy(usedCriteria = criterion))
    // LAST_VALUE takes the latest sample, 3 from 2022, not the last in the list; MIN gives 3, and
    // MAX and P90 give 9.
    assertEquals(Seq(Some(3.0), Some(3.0), Some(9.0), Some(9.0)), Seq(LAST_VALUE, MIN, MAX, P90).map(used))
    // 0.3 measured, and one result below the LQ 0.1 (remark 10)
    val belowLq = Seq(analysis(10, 2020, "P1", 0.3), analysis(11, 2020, "P1", 0.1, remark = "10", lq = Some(0.1)))
    def average(method: Option[String], value: Option[Double] = None) =
      getUsedValue(belowLq, options.copy(usedCriteria = AVERAGE, methodLQ = method, lqValue = value))
    // Without a method, the below-LQ 0.1 is used as is: (0.3 + 0.1) / 2 = 0.2. Zero gives (0.3 +
    // 0) / 2 = 0.15, half the LQ gives (0.3 + 0.05) / 2 = 0.175, and a set 0.02 gives (0.3 + 0.02)
    // / 2 = 0.16.
    near(0.2, average(None))
    near(0.15, average(Some(AnalysisUtil.LQ_ZERO)))
    near(0.175, average(Some(AnalysisUtil.LQ_HALF)))
    near(0.16, average(Some(AnalysisUtil.LQ_VALUE), Some(0.02)))
  }
}
