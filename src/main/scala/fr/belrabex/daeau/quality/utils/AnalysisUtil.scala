package fr.belrabex.daeau.quality.utils

import fr.belrabex.daeau.quality.chronicAnalysis.Analysis

/**
 * Statistics on the results of a list of analyses. Analyses without a result are ignored, and
 * every search gives None when no result is left.
 */
object AnalysisUtil {

  /** Remark codes of a result below the quantification limit: 2 (< LD), 7 (traces, LD <= x < LQ), 10 (< LQ). */
  val BELOW_LQ_REMARKS = Seq("2", "7", "10")

  /** methodLQ codes of calculateAverage: how a result below the LQ counts in an average. */
  val LQ_ZERO = "ZERO"         // counts as 0
  val LQ_HALF = "HALF_LQ"      // counts as LQ / 2
  val LQ_FULL = "LQ"           // counts as the LQ
  val LQ_VALUE = "VALUE"       // counts as the given lqValue

  /** Groups the analyses by operation; the key is "qualitometer:operation" with the Double values, e.g. "12.0:3.0". */
  def groupByOperation(analyses: Seq[Analysis]): Map[String, Seq[Analysis]] =
    analyses.groupBy(a => s"${a.qualitometer}:${a.operation}")

  private def results(analyses: Seq[Analysis]): Seq[Double] = analyses.flatMap(_.result)

  def searchMaxResult(analyses: Seq[Analysis]): Option[Double] = results(analyses).maxOption

  def searchMinResult(analyses: Seq[Analysis]): Option[Double] = results(analyses).minOption

  /** Result of the latest analysis: latest sampleDate, then latest analysisDate (a missing date is the oldest). */
  def searchLastResult(analyses: Seq[Analysis]): Option[Double] =
    analyses.filter(_.result.isDefined)
      .maxByOption(a => (a.sampleDate.map(_.getMillis).getOrElse(Long.MinValue),
        a.analysisDate.map(_.getMillis).getOrElse(Long.MinValue)))
      .flatMap(_.result)

  /** 90th percentile of the results, nearest-rank method: the ceil(0.9 * n)-th smallest result. */
  def searchP90Result(analyses: Seq[Analysis]): Option[Double] = {
    val sorted = results(analyses).sorted
    if (sorted.isEmpty) None
    else Some(sorted(math.ceil(0.9 * sorted.length).toInt - 1))
  }

  /**
   * Mean of the results. A result whose remark is below the quantification limit (2, 7, 10) counts
   * as methodLQ says: ZERO gives 0, HALF_LQ gives LQ / 2, LQ gives the LQ, VALUE gives lqValue. The
   * LQ is the analysis' lq, else its result (the stored result of a "< LQ" analysis is the LQ).
   * With no methodLQ (or an unknown one) the stored result is used. An analysis left without a
   * value (VALUE with no lqValue) is not counted.
   */
  def calculateAverage(analyses: Seq[Analysis], methodLQ: Option[String], lqValue: Option[Double]): Option[Double] = {
    val values = analyses.filter(_.result.isDefined).flatMap(a =>
      if (a.remark.exists(BELOW_LQ_REMARKS.contains)) {
        val lq = a.lq.orElse(a.result)
        methodLQ match {
          case Some(LQ_ZERO) => Some(0.0)
          case Some(LQ_HALF) => lq.map(_ / 2)
          case Some(LQ_FULL) => lq
          case Some(LQ_VALUE) => lqValue
          case _ => a.result
        }
      } else a.result
    )
    if (values.isEmpty) None else Some(values.sum / values.length)
  }
}
