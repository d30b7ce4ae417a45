/*
 * Converts a stored quality analysis into a display record and back. fromChAnalysis copies the 37
 * fields of a QualityAnalysis, rounds the result, builds a text value from remark and result, and
 * appends colour, threshold and conformity data supplied by the caller. toChronicAnalysis reverses
 * the copy and discards those display-only fields. The companion's Format lets the record be read
 * and written as JSON.
 */
package fr.belrabex.daeau.quality.chronicAnalysis

import fr.belrabex.daeau.quality.utils.AnalysisUtil
import fr.belrabex.utils.MathUtil
import org.joda.time.DateTime
import play.api.libs.json._

/**
 * The first 37 fields mirror QualityAnalysis in the same order. Only qualitometer, id, sample and
 * operation are required, and every other field defaults to None.
 */
case class PrettyAnalysis(
  qualitometer: Double,
  id: Long,
  sample: Double,
  operation: Double,
  sampleDate: Option[DateTime] = None,
  analysisDate: Option[DateTime] = None,
  parameter: Option[String] = None,
  unit: Option[String] = None,
  result: Option[Double] = None,
  remark: Option[String] = None,
  support: Option[Double] = None,
  localization: Option[String] = None,
  lq: Option[Double] = None,
  ld: Option[Double] = None,
  saturationThreshold: Option[Double] = None,
  qualification: Option[String] = None,
  status: Option[String] = None,
  fraction: Option[String] = None,
  method: Option[String] = None,
  labo: Option[Double] = None,
  refLabo: Option[String] = None,
  numSampling: Option[Int] = None,
  accreditation: Option[String] = None,
  difficulty: Option[String] = None,
  analysisComment: Option[String] = None,
  resultComment: Option[String] = None,
  analysisDoubt: Option[Double] = None,
  solvent: Option[String] = None,
  extractionMethod: Option[String] = None,
  extractionEfficiency: Option[Double] = None,
  filterVolume: Option[Double] = None,
  manager: Option[Int] = None,
  resultRef: Option[String] = None,
  jobExecutionId: Option[Long] = None,
  importDate: Option[DateTime] = None,
  updateDate: Option[DateTime] = None,
  updateLogin: Option[String] = None,
  value: Option[String] = None,
  color: Option[String] = None,
  thresholdState: Option[String] = None,
  thresholdValue: Option[Double] = None,
  conformity: Option[Boolean] = None,
  threshold1: Option[Double] = None,
  threshold2: Option[Double] = None,
  threshold3: Option[Double] = None,
  threshold4: Option[Double] = None
) {
  /**
   * Arguments are passed by position, so their order must match QualityAnalysis's constructor.
   * value, color, conformity and the threshold fields are dropped. result comes back as held here,
   * which is the rounded figure when the record was made by fromChAnalysis.
   */
  def toChronicAnalysis: QualityAnalysis = QualityAnalysis(
    qualitometer,
    id,
    sample,
    operation,
    sampleDate,
    analysisDate,
    parameter,
    unit,
    result,
    remark,
    support,
    localization,
    lq,
    ld,
    saturationThreshold,
    qualification,
    status,
    fraction,
    method,
    labo,
    refLabo,
    numSampling,
    accreditation,
    difficulty,
    analysisComment,
    resultComment,
    analysisDoubt,
    solvent,
    extractionMethod,
    extractionEfficiency,
    filterVolume,
    manager,
    resultRef,
    jobExecutionId,
    importDate,
    updateDate,
    updateLogin
  )
}

object PrettyAnalysis {
  import fr.belrabex.utils.DateTimeFormatUtil._
  import ai.x.play.json.Jsonx
  import ai.x.play.json.Encoders.encoder

  /**
   * The display extras pass through unchanged; only result and value are derived from the source
   * analysis.
   */
  def fromChAnalysis(a: QualityAnalysis, color: Option[String] = None, thresholdState: Option[String] = None,
    thresholdValue: Option[Double] = None, conformity: Option[Boolean] = None, threshold1: Option[Double] = None,
    threshold2: Option[Double] = None, threshold3: Option[Double] = None, threshold4: Option[Double] = None)  : PrettyAnalysis = {
    // value is None unless both remark and result are set. With remark "3" it is ">" followed by
    // the result rounded by MathUtil.roundAt(3). A remark in AnalysisUtil.BELOW_LQ_REMARKS gives
    // "<" followed by that figure, and any other remark gives the bare rounded number.
    PrettyAnalysis(
      a.qualitometer,
      a.id,
      a.sample,
      a.operation,
      a.sampleDate,
      a.analysisDate,
      a.parameter,
      a.unit,
      a.result.map(MathUtil.roundAt(3)),
      a.remark,
      a.support,
      a.localization,
      a.lq,
      a.ld,
      a.saturationThreshold,
      a.qualification,
      a.status,
      a.fraction,
      a.method,
      a.labo,
      a.refLabo,
      a.numSampling,
      a.accreditation,
      a.difficulty,
      a.analysisComment,
      a.resultComment,
      a.analysisDoubt,
      a.solvent,
      a.extractionMethod,
      a.extractionEfficiency,
      a.filterVolume,
      a.manager,
      a.resultRef,
      a.jobExecutionId,
      a.importDate,
      a.updateDate,
      a.updateLogin,
      // displayed value: the rounded result prefixed with "<" or ">" according to the remark code
      a.remark.filter(_ => a.result.isDefined).map(r => (if (AnalysisUtil.BELOW_LQ_REMARKS.contains(r)) "<" else if (r == "3") ">" else "") +
        MathUtil.roundAt(3)(a.result.get)),
      color, thresholdState, thresholdValue, conformity, threshold1, threshold2, threshold3, threshold4
    )
  }

  /**
   * Jsonx.formatCaseClass derives one Format covering all 46 fields, drawing on the implicits
   * imported at the top of this object.
   */
  implicit val format: Format[PrettyAnalysis] = Jsonx.formatCaseClass[PrettyAnalysis]
}
