/*
 * Holds one analysis result in reduced form, readable and writable as JSON and usable wherever an
 * Analysis is expected. Only qualitometer, id, sample and operation are required; every other
 * field defaults to None, so a value can be built from those four alone. The fields marked
 * override implement members of Analysis. AnalysisUtil reads several of them, such as result,
 * remark, lq and the two dates, to compute its statistics.
 */
package fr.belrabex.daeau.quality.chronicAnalysis

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Light form of QualityAnalysis (see QualityAnalysis.toLight), with the fields PrettyAnalysisLight copies.
 * numSampling is last and defaults to None, since toLight passes only the first 23 fields.
 */
case class AnalysisLight(qualitometer: Double,
                         id: Long,
                         sample: Double,
                         operation: Double,
                         override val sampleDate: Option[DateTime] = None,
                         override val analysisDate: Option[DateTime] = None,
                         override val parameter: Option[String] = None,
                         override val unit: Option[String] = None,
                         override val result: Option[Double] = None,
                         override val remark: Option[String] = None,
                         support: Option[Double] = None,
                         localization: Option[String] = None,
                         override val lq: Option[Double] = None,
                         override val ld: Option[Double] = None,
                         override val saturationThreshold: Option[Double] = None,
                         qualification: Option[String] = None,
                         status: Option[String] = None,
                         override val fraction: Option[String] = None,
                         labo: Option[Double] = None,
                         jobExecutionId: Option[Long] = None,
                         importDate: Option[DateTime] = None,
                         updateDate: Option[DateTime] = None,
                         updateLogin: Option[String] = None,
                         numSampling: Option[Int] = None)
  extends Analysis

/**
 * The format is implicit here, so it is found wherever an AnalysisLight is read from or written to
 * JSON, including inside collections.
 */
object AnalysisLight {
  // more than 22 fields, so the format comes from Jsonx
  implicit val format: Format[AnalysisLight] = Jsonx.formatCaseClass[AnalysisLight]
}
