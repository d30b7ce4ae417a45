/*
 * Builds a flat, display-ready analysis record with a JSON format. fromAnalysisLight copies an
 * AnalysisLight, passes its result through MathUtil.roundAt(3), derives a printable value string
 * and takes the threshold and display extras as arguments. The record then leaves either as JSON
 * through the implicit format or as a positional Seq through toLight.
 */
package fr.belrabex.daeau.quality.chronicAnalysis

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.daeau.quality.utils.AnalysisUtil
import fr.belrabex.utils.DateTimeFormatUtil.{datetimeFormat, datetimeFormatOpt}
import fr.belrabex.utils.MathUtil
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Only the first four fields are required; every other field defaults to None.
 */
case class PrettyAnalysisLight (
  qualitometer :Double,
  id :Long,
  sample :Double,
  operation :Double,
  sampleDate: Option[DateTime] = None,
  analysisDate: Option[DateTime] = None,
  parameter: Option[String] = None,
  unit :Option[String] = None,
  result :Option[Double] = None,
  remark :Option[String] = None,
  support :Option[Double] = None,
  localization :Option[String] = None,
  lq :Option[Double] = None,
  ld :Option[Double] = None,
  saturationThreshold :Option[Double] = None,
  qualification :Option[String] = None,
  status :Option[String] = None,
  fraction :Option[String] = None,
  labo :Option[Double] = None,
  jobExecutionId :Option[Long] = None,
  importDate :Option[DateTime] = None,
  updateDate: Option[DateTime] = None,
  updateLogin :Option[String] = None,
  numSampling :Option[Int] = None,
  value: Option[String] = None,
  color: Option[String] = None,
  thresholdState: Option[String] = None,
  thresholdValue: Option[Double] = None,
  conformity: Option[Boolean] = None,
  threshold1: Option[Double] = None,
  threshold2: Option[Double] = None,
  threshold3: Option[Double] = None,
  threshold4: Option[Double] = None
)
{
  /**
   * Returns 33 slots in field-declaration order and wraps the four required fields in Some so
   * every slot is an Option. Any field added or reordered must be mirrored here to keep the
   * positions aligned.
   */
  def toLight() : Seq[Option[Any]] = {
    Seq[Option[Any]](
      Some(qualitometer),
      Some(id),
      Some(sample),
      Some(operation),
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
      labo,
      jobExecutionId,
      importDate,
      updateDate,
      updateLogin,
      numSampling,
      value,
      color,
      thresholdState,
      thresholdValue,
      conformity,
      threshold1,
      threshold2,
      threshold3,
      threshold4
    )
  }
}

object PrettyAnalysisLight {
  /**
   * Jsonx is used because this case class has 33 fields, more than the 22 that play-json's macro
   * formats handle.
   */
  implicit val format :Format[PrettyAnalysisLight] = Jsonx.formatCaseClass[PrettyAnalysisLight]

  /**
   * The colour, threshold and conformity arguments are passed through unchanged; only result and
   * value are derived from the source.
   */
  def fromAnalysisLight(a :AnalysisLight, color: Option[String] = None, thresholdState: Option[String] = None,
                        thresholdValue: Option[Double] = None, conformity: Option[Boolean] = None,
                        threshold1: Option[Double] = None, threshold2: Option[Double] = None,
                        threshold3: Option[Double] = None, threshold4: Option[Double] = None) = {
    // value exists only when both remark and result are present, so result.get is reached only on
    // a defined result. A remark in BELOW_LQ_REMARKS gives "<", remark "3" gives ">", and any
    // other remark gives no prefix. For example, remark "3" with result 12.3456 yields ">"
    // followed by roundAt(3) of 12.3456.
    PrettyAnalysisLight(
      a.qualitometer, a.id, a.sample, a.operation, a.sampleDate, a.analysisDate, a.parameter, a.unit,
      a.result.map(r => MathUtil.roundAt(3)(r)), a.remark, a.support, a.localization, a.lq, a.ld, a.saturationThreshold,
      a.qualification, a.status, a.fraction, a.labo, a.jobExecutionId, a.importDate, a.updateDate, a.updateLogin,
      a.numSampling,
      // the remark code gives the comparison prefix of the rounded result
      a.remark.filter(_ => a.result.isDefined).map(r => {
      ((if(AnalysisUtil.BELOW_LQ_REMARKS.contains(r)) "<" else (if(r == "3") ">" else ""))
        + MathUtil.roundAt(3)(a.result.get))
    }),
      color, thresholdState, thresholdValue, conformity, threshold1, threshold2, threshold3, threshold4
    )
  }
}
