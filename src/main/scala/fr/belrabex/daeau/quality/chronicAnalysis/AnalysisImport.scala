/*
 * Defines a flat, immutable record for one analysis row and gives it a play-json Format, so rows
 * can be read from and written to JSON. Only qualitometer, id, sample and operation are required.
 * Every other field is an Option that defaults to None, so a row can be built from those four
 * alone and the rest supplied by name. The companion's implicit format is what play-json finds
 * wherever an AnalysisImport is converted to or from JSON.
 */
package fr.belrabex.daeau.quality.chronicAnalysis

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * JSON key names come from the imported Jsonx encoder. id is a Long while qualitometer, sample and
 * operation are Doubles, so reading an id of 12.5 fails, but 12 works. The six DateTime fields
 * need an implicit DateTime format in scope where the format is derived, and DateTimeFormatUtil is
 * wildcard-imported for that.
 */
case class AnalysisImport (qualitometer: Double,
                           id: Long,
                           sample: Double,
                           operation: Double,
                           sampleDate: Option[DateTime] = None,
                           analysisDate: Option[DateTime] = None,
                           parameter: Option[String] = None,
                           parameterName: Option[String] = None,
                           unit: Option[String] = None,
                           unitName: Option[String] = None,
                           unitSymbol: Option[String] = None,
                           result: Option[Double] = None,
                           remark: Option[String] = None,
                           localization: Option[String] = None,
                           lq: Option[Double] = None,
                           ld: Option[Double] = None,
                           saturationThreshold: Option[Double] = None,
                           qualification: Option[String] = None,
                           status: Option[String] = None,
                           fraction: Option[String] = None,
                           fractionName: Option[String] = None,
                           methodId: Option[Int] = None,
                           methodCode: Option[String] = None,
                           methodName: Option[String] = None,
                           laboId: Option[Int] = None,
                           laboCode: Option[String] = None,
                           laboName: Option[String] = None,
                           refLabo: Option[String] = None,
                           dateSampling: Option[DateTime] = None,
                           refSamplingLabo: Option[String] = None,
                           refSamplingProducer: Option[String] = None,
                           numSampling: Option[Int] = None,
                           commentSampling: Option[String] = None,
                           dateSamplingArrival: Option[DateTime] = None,
                           accreditation: Option[String] = None,
                           difficulty: Option[String] = None,
                           analysisComment: Option[String] = None,
                           resultComment: Option[String] = None,
                           analysisDoubt: Option[Double] = None,
                           solvent: Option[String] = None,
                           extractionMethod: Option[String] = None,
                           extractionEfficiency: Option[Double] = None,
                           filterVolume: Option[Double] = None,
                           managerId: Option[Int] = None,
                           managerCode: Option[String] = None,
                           managerName: Option[String] = None,
                           resultRef: Option[String] = None,
                           jobExecutionId: Option[Long] = None,
                           importDate: Option[DateTime] = None,
                           updateDate: Option[DateTime] = None,
                           updateLogin: Option[String] = None)

/**
 * The format is a val, built once on first use of this object. Because it sits in the companion,
 * callers get it through implicit scope without importing it.
 */
object AnalysisImport {
  // more than 22 fields, so the format comes from Jsonx instead of Json.format
  implicit val format: Format[AnalysisImport] = Jsonx.formatCaseClass[AnalysisImport]
}
