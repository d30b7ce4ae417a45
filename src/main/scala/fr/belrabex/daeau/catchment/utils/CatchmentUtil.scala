/*
 * Computes catchment water-quality indicators from nitrate and pesticide analyses. These are
 * averages and maxima of annual averages, the percentage of non-conforming operations, a
 * contamination state label and the percentage change between two periods. Records are first
 * reduced to those with the needed fields defined, then grouped by sample year, parameter or
 * operation and compared with the thresholds held in CatchmentOptionsState. The percentage
 * functions apply the isExceed predicates to each operation group, while the state functions apply
 * them to the whole sequence. The options' calculationMethod picks the predicates, with a default
 * pair when none of the relevant methods is listed.
 */
package fr.belrabex.daeau.catchment.utils

import fr.belrabex.daeau.catchment.constants.CatchmentConstant._
import fr.belrabex.daeau.catchment.model.{CatchmentOptionsState, CatchmentSumAnalysis}
import fr.belrabex.daeau.quality.chronicAnalysis.Analysis
import fr.belrabex.daeau.quality.utils.AnalysisUtil

object CatchmentUtil {
  /**
   * Each year weighs the same whatever its sample count: results 0.1 and 0.3 in one year and 0.5
   * in the next give (0.2 + 0.5) / 2 = 0.35, not the plain sample mean 0.3.
   */
  def averageOfAnnualAverageSumPesticides(listSumAnalysis: Seq[CatchmentSumAnalysis]): Option[Double] = {
    val filteredList = listSumAnalysis.filter(a => a.result.isDefined && a.sampleDate.isDefined)
    if(filteredList.nonEmpty) {
      val groupYear = filteredList.groupBy(_.sampleDate.get.year)
      val annualAverages = groupYear.map(gy =>
        gy._2.foldLeft(0.0)(_ + _.result.get) / gy._2.length
      )
      // The nonEmpty check guarantees at least one year, so the division never runs with a zero
      // size.
      Some(annualAverages.sum / annualAverages.size)
    }
    else
      None
  }

  /**
   * Averages the annual averages separately for each parameter and returns the highest of those
   * per-parameter values.
   */
  def maxAverageOfAnnualAverageByParameter(listAnalysis: Seq[Analysis]): Option[Double] = {
    val filteredList = listAnalysis.filter(a => a.result.isDefined && a.sampleDate.isDefined && a.parameter.isDefined)
    if(filteredList.nonEmpty) {
      val groupParameter = filteredList.groupBy(_.parameter.get)
      val max = groupParameter.map(gp => {
        val groupYear = gp._2.groupBy(_.sampleDate.get.year)
        val annualAverages = groupYear.map(gy =>
          gy._2.foldLeft(0.0)(_ + _.result.get) / gy._2.length
        )
        annualAverages.sum / annualAverages.size
      }).max
      Some(max)
    }
    else
      None
  }

  def maxOfAnnualAverageSumPesticides(listSumAnalysis: Seq[CatchmentSumAnalysis]): Option[Double] = {
    val filteredList = listSumAnalysis.filter(a => a.result.isDefined && a.sampleDate.isDefined)
    if(filteredList.nonEmpty) {
      val groupYear = filteredList.groupBy(_.sampleDate.get.year)
      val annualAverages = groupYear.map(gy =>
        gy._2.foldLeft(0.0)(_ + _.result.get) / gy._2.length
      )
      // Same yearly grouping as the average version, but keeps the highest annual average instead
      // of averaging them.
      Some(annualAverages.max)
    }
    else
      None
  }

  def maxSumPesticides(listSumAnalysis: Seq[CatchmentSumAnalysis]): Option[Double] = {
    val filteredList = listSumAnalysis.filter(a => a.result.isDefined)
    if(filteredList.nonEmpty)
      // maxBy runs only on records with a defined result, so the returned Option is always Some
      // here.
      filteredList.maxBy(_.result.get).result
    else
      None
  }

  /**
   * Counts an operation as non-conforming when its nitrate analyses exceed the threshold. For
   * example, 1 exceeding out of 4 operations gives 25.0.
   */
  def nitratesNonConformityPercentage(nitrates: Seq[Analysis], options: CatchmentOptionsState) : Option[Double] = {
    if(nitrates.isEmpty) None
    else {
      val groupOperations = AnalysisUtil.groupByOperation(nitrates)
      val nbOperation = groupOperations.size
      val nbExceed = groupOperations.count(go => isExceedNitrates(go._2, options))
      Some(nbExceed.toDouble / nbOperation.toDouble * 100)
    }
  }

  def substanceNonConformityPercentage(pesticides: Seq[Analysis], options: CatchmentOptionsState) : Option[Double] = {
    if(pesticides.isEmpty)
      None
    else {
      // Only the per-substance methods matter here; sum methods in the options are ignored.
      val methods = options.calculationMethod.filter(m => m == AVERAGE_SUBSTANCE || m == MAX_SUBSTANCE)
      val groupOperations = AnalysisUtil.groupByOperation(pesticides)
      val nbOperation = groupOperations.size

      val nbExceed =
        // With no substance method chosen, the per-substance average test is the default.
        if(methods.isEmpty) {
          groupOperations.count(go => {
            isExceedAverageSubstance(go._2, options)
          })
        }
        else {
          groupOperations.count(go => {
            // An operation flagged by both methods is still counted once, because exists stops at
            // the first true test.
            methods.exists(m =>
              if(m == AVERAGE_SUBSTANCE)
                isExceedAverageSubstance(go._2, options)
              else if(m == MAX_SUBSTANCE)
                isExceedMaxSubstance(go._2, options)
              else
                false
            )
          })
        }

      Some(nbExceed.toDouble / nbOperation.toDouble * 100)
    }
  }

  def sumPesticidesNonConformityPercentage(sumPesticides: Seq[CatchmentSumAnalysis], options: CatchmentOptionsState)
    : Option[Double] = {
    if(sumPesticides.isEmpty)
      None
    else {
      val methods = options.calculationMethod.filter(m => m == AVERAGE_SUM || m == MAX_SUM)
      // Every sum record counts as its own operation, so the denominator is the record count.
      val nbOperation = sumPesticides.length

      val nbExceed =
        if(methods.isEmpty)
          // With a one-record Seq, the average and max tests agree. A missing result gives NaN or
          // negative infinity, which never exceeds the threshold.
          sumPesticides.count(sum => isExceedMaxSumSubstance(Seq(sum), options))
        else
          sumPesticides.count(sum => methods.exists(m =>
            if(m == AVERAGE_SUM)
              isExceedAverageSumSubstance(Seq(sum), options)
            else if(m == MAX_SUM)
              isExceedMaxSumSubstance(Seq(sum), options)
            else
              false
          ))

      Some(nbExceed.toDouble / nbOperation.toDouble * 100)
    }
  }

  def pesticidesNonConformityPercentage(pesticides: Seq[Analysis], sumPesticides: Seq[CatchmentSumAnalysis],
                                        options: CatchmentOptionsState) : Option[Double] = {
    if(pesticides.isEmpty) None
    else {
      val groupOperations = AnalysisUtil.groupByOperation(pesticides)
      val nbOperation = groupOperations.size
      val nbExceed = groupOperations.count(go => {
        // sums belonging to the same "qualitometer:operation" group
        val sumAnalysis = sumPesticides.filter(s => go._1 == s"${s.qualitometer}:${s.operation}")
        // When no sum matches the group key, the sum tests see an empty Seq and return false, so
        // only substance tests can flag the operation.
        isExceedPesticides(go._2, sumAnalysis, options)
      })

      Some(nbExceed.toDouble / nbOperation.toDouble * 100)
    }
  }

  def isExceedNitrates(nitrates: Seq[Analysis], options: CatchmentOptionsState) : Boolean = {
    if(nitrates.isEmpty) false
    else {
      // Any criterion other than P90 falls back to the maximum result.
      if (options.usedCriteria == P90)
        // A missing P90 or max becomes negative infinity, so the group counts as conforming rather
        // than failing.
        AnalysisUtil.searchP90Result(nitrates).getOrElse(Double.NegativeInfinity) > options.thresholdNitrates
      else
        AnalysisUtil.searchMaxResult(nitrates).getOrElse(Double.NegativeInfinity) > options.thresholdNitrates
    }
  }

  /**
   * Emptiness is checked first so that missing data is never reported as no contamination.
   */
  def getNitratesState(nitrates: Seq[Analysis], options: CatchmentOptionsState): String =
    if(nitrates.isEmpty) MISSING_DATA
    else if(isExceedNitrates(nitrates, options)) EXCEEDING
    else NO_CONTAMINATION

  def isExceedAverageSumSubstance(sumPesticides: Seq[CatchmentSumAnalysis], options: CatchmentOptionsState): Boolean = {
    if(sumPesticides.isEmpty) false
    else {
      val filteredSumPesticides = sumPesticides.filter(sp => sp.result.isDefined)
      // If no result is defined, this divides 0.0 by 0 and gets NaN; NaN > threshold is false.
      filteredSumPesticides.foldLeft(0.0)(_ + _.result.get) / filteredSumPesticides.length > options.thresholdPesticides2
    }
  }

  def isExceedMaxSumSubstance(sumPesticides: Seq[CatchmentSumAnalysis], options: CatchmentOptionsState): Boolean = {
    if(sumPesticides.isEmpty) false
    else
      // Records without a result rank lowest and only win when none has a value, which then
      // compares as negative infinity.
      sumPesticides.maxBy(_.result.getOrElse(Double.NegativeInfinity)).result
        .getOrElse(Double.NegativeInfinity) > options.thresholdPesticides2
  }

  def getSpecificThreshold(parameterCode: String, options: CatchmentOptionsState): Double = {
    // Only the first entry with a matching code is used. If that entry has no threshold1, the
    // general threshold applies even when a later entry has one.
    options.listThresholds.find(t => t.parameterCode.getOrElse("####") == parameterCode)
      .flatMap(t => t.threshold1).getOrElse(options.thresholdPesticides1)
  }

  def isExceedAverageSubstance(pesticides: Seq[Analysis], options: CatchmentOptionsState): Boolean = {
    if(pesticides.isEmpty) false
    else {
      val filteredPesticides = pesticides.filter(sp => sp.result.isDefined && sp.parameter.isDefined)
      val groupParameter = filteredPesticides.groupBy(_.parameter.get)
      // One substance is enough. A at 0.08 against 0.1 passes, but B at 0.15 against the default
      // 0.1 makes the whole group exceed.
      groupParameter.exists( gp => {
        val th = getSpecificThreshold(gp._1, options)
        val average = gp._2.foldLeft(0.0)(_ + _.result.get) / gp._2.length
        average > th
      })
    }
  }

  def isExceedMaxSubstance(pesticides: Seq[Analysis], options: CatchmentOptionsState): Boolean = {
    if(pesticides.isEmpty) false
    else {
      // Unlike the average test, analyses without a result are kept, ranking as negative infinity
      // inside their parameter group.
      val filteredPesticides = pesticides.filter(sp => sp.parameter.isDefined)
      val groupParameter = filteredPesticides.groupBy(_.parameter.get)
      groupParameter.exists( gp => {
        val th = getSpecificThreshold(gp._1, options)
        val max = gp._2.maxBy(_.result.getOrElse(Double.NegativeInfinity)).result.getOrElse(Double.NegativeInfinity)
        max > th
      })
    }
  }

  def isExceedPesticides(pesticides: Seq[Analysis], sumPesticides: Seq[CatchmentSumAnalysis], options: CatchmentOptionsState): Boolean = {
    val methods = options.calculationMethod.filter(m => m == AVERAGE_SUBSTANCE || m == MAX_SUBSTANCE ||
      m == AVERAGE_SUM || m == MAX_SUM)
    // The default is to flag when either the maximum sum or any substance's average exceeds its
    // threshold.
    if(methods.isEmpty) {
      val exceedSumPesticides = isExceedMaxSumSubstance(sumPesticides, options)
      val exceedAveragePesticides = isExceedAverageSubstance(pesticides, options)
      exceedSumPesticides || exceedAveragePesticides
    }
    else
      methods.exists(m =>
        if(m == AVERAGE_SUBSTANCE)
          isExceedAverageSubstance(pesticides, options)
        else if(m == MAX_SUBSTANCE)
          isExceedMaxSubstance(pesticides, options)
        else if(m == AVERAGE_SUM)
          isExceedAverageSumSubstance(sumPesticides, options)
        else if(m == MAX_SUM)
          isExceedMaxSumSubstance(sumPesticides, options)
        else
          false
    )
  }

  def getPesticidesState(pesticides: Seq[Analysis], sumPesticides: Seq[CatchmentSumAnalysis], options: CatchmentOptionsState): String =
    // Only the individual pesticide analyses decide missing data; sums alone still yield
    // MISSING_DATA.
    if(pesticides.isEmpty) MISSING_DATA
    else if(isExceedPesticides(pesticides, sumPesticides, options)) EXCEEDING
    else NO_CONTAMINATION

  def getContaminationState(nitrates: Seq[Analysis], pesticides: Seq[Analysis], sumPesticides: Seq[CatchmentSumAnalysis],
                            options: CatchmentOptionsState): String = {
    val nitratesState = getNitratesState(nitrates, options)
    val pesticidesState = getPesticidesState(pesticides, sumPesticides, options)

    // If one side is missing and the other does not exceed, the result falls through to
    // NO_CONTAMINATION.
    if(nitratesState == MISSING_DATA && pesticidesState == MISSING_DATA)
      MISSING_DATA
    else if(nitratesState == EXCEEDING && pesticidesState == EXCEEDING)
      NITRATES_PESTICIDES
    else if(nitratesState == EXCEEDING)
      NITRATES
    else if(pesticidesState == EXCEEDING)
      PESTICIDES
    else
      NO_CONTAMINATION
  }

  def getUsedValue(list: Seq[Analysis], options: CatchmentOptionsState): Option[Double] = {
    val usedCriteria = options.usedCriteria
    // An unrecognised criterion returns None, which in turn makes calculateEvolution return None.
    if(LAST_VALUE == usedCriteria)
      AnalysisUtil.searchLastResult(list)
    else if(MAX == usedCriteria)
      AnalysisUtil.searchMaxResult(list)
    else if(MIN == usedCriteria)
      AnalysisUtil.searchMinResult(list)
    else if(P90 == usedCriteria)
      AnalysisUtil.searchP90Result(list)
    else if(AVERAGE == usedCriteria)
      AnalysisUtil.calculateAverage(list, options.methodLQ, options.lqValue)
    else None
  }

  def calculateEvolution(list: Seq[Analysis], compareList: Seq[Analysis], options: CatchmentOptionsState): Option[Double] = {
    if(!list.isEmpty && !compareList.isEmpty) {
      val result = getUsedValue(list, options)
      val compareResult = getUsedValue(compareList, options)

      if(result.isDefined && compareResult.isDefined) {
        // Relative change from the reference period: 40 to 50 gives (50 - 40) / 40 = 0.25,
        // returned as 25.0. A zero reference yields 0.0 instead of dividing by zero.
        val res = if(result.get != 0)
          (compareResult.get - result.get) / result.get
        else
          0.0

        Some(res * 100)
      }
      else
        None
    }
    else
      None
  }

  /**
   * Same percentage-change rule as calculateEvolution, but each period's value is its average of
   * annual average sums.
   */
  def calculateSumPesticidesEvolution(list: Seq[CatchmentSumAnalysis], compareList: Seq[CatchmentSumAnalysis]): Option[Double] = {
    if(!list.isEmpty && !compareList.isEmpty) {
      val result = averageOfAnnualAverageSumPesticides(list)
      val compareResult = averageOfAnnualAverageSumPesticides(compareList)

      if(result.isDefined && compareResult.isDefined) {
        // A zero reference average gives 0.0 rather than an infinite or NaN change, so a rise from
        // zero is reported as no change.
        val res = if(result.get != 0)
          (compareResult.get - result.get) / result.get
        else
          0.0

        Some(res * 100)
      }
      else
        None
    }
    else
      None
  }
}
