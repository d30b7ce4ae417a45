/*
 * Models one quality analysis result as a 37-field case class, with a JSON format and an Anorm row
 * parser in its companion. The parser reads a SQL row strictly by column position 1 to 37 and
 * passes each value to the constructor in declaration order. So the column order of any query read
 * with it, the pattern and the constructor call must all stay aligned. toLight turns a full record
 * into an AnalysisLight that keeps only a subset of the fields.
 */
package fr.belrabex.daeau.quality.chronicAnalysis

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Only the first four fields are required; every other field defaults to None, so a record can be
 * built from just those four values. The override vals supply the matching members of Analysis.
 */
case class QualityAnalysis(qualitometer: Double,
                           id: Long,
                           sample : Double,
                           operation : Double,
                           override val sampleDate : Option[DateTime] = None,
                           override val analysisDate : Option[DateTime] = None,
                           override val parameter : Option[String] = None,
                           override val unit : Option[String] = None,
                           override val result : Option[Double] = None,
                           override val remark : Option[String] = None,
                           support : Option[Double] = None,
                           localization : Option[String] = None,
                           override val lq : Option[Double] = None,
                           override val ld : Option[Double] = None,
                           override val saturationThreshold : Option[Double] = None,
                           qualification : Option[String] = None,
                           status : Option[String] = None,
                           override val fraction : Option[String] = None,
                           method : Option[String] = None,
                           labo : Option[Double] = None,
                           refLabo : Option[String] = None,
                           numSampling : Option[Int] = None,
                           accreditation : Option[String] = None,
                           difficulty : Option[String] = None,
                           analysisComment : Option[String] = None,
                           resultComment : Option[String] = None,
                           analysisDoubt : Option[Double] = None,
                           solvent : Option[String] = None,
                           extractionMethod : Option[String] = None,
                           extractionEfficiency : Option[Double] = None,
                           filterVolume : Option[Double] = None,
                           manager : Option[Int] = None,
                           resultRef : Option[String] = None,
                           jobExecutionId : Option[Long] = None,
                           importDate : Option[DateTime] = None,
                           updateDate : Option[DateTime] = None,
                           updateLogin : Option[String] = None)
  extends Analysis {
                               /**
                                * Copies 23 of the 37 fields. It drops method, refLabo,
                                * numSampling, accreditation, difficulty, analysisComment,
                                * resultComment, analysisDoubt, solvent, extractionMethod,
                                * extractionEfficiency, filterVolume, manager and resultRef.
                                * Arguments go by position, so their order must follow
                                * AnalysisLight's constructor.
                                */
                               def toLight = new AnalysisLight(qualitometer, id, sample, operation, sampleDate, analysisDate, parameter,
                                 unit, result, remark, support, localization, lq,
                                 ld, saturationThreshold, qualification, status, fraction,
                                 labo, jobExecutionId, importDate, updateDate, updateLogin)
                             }

object QualityAnalysis {
  /**
   * Jsonx derives the format because standard Play JSON macros cannot handle a case class with
   * more than 22 fields, and this one has 37.
   */
  implicit val format: Format[QualityAnalysis] = Jsonx.formatCaseClass[QualityAnalysis]

  // columns are read by position
  implicit val parser: RowParser[QualityAnalysis] = {
    // Anorm column indexes start at 1, and each index matches the field at the same place in the
    // constructor. Columns 1 to 4 are not Option, so a NULL in any of them fails that row. A NULL
    // in an Option column, such as column 9, just gives result = None.
    get[Double](1) ~
      get[Long](2) ~
      get[Double](3) ~
      get[Double](4) ~
      get[Option[DateTime]](5) ~
      get[Option[DateTime]](6) ~
      get[Option[String]](7) ~
      get[Option[String]](8) ~
      get[Option[Double]](9) ~
      get[Option[String]](10) ~
      get[Option[Double]](11) ~
      get[Option[String]](12) ~
      get[Option[Double]](13) ~
      get[Option[Double]](14) ~
      get[Option[Double]](15) ~
      get[Option[String]](16) ~
      get[Option[String]](17) ~
      get[Option[String]](18) ~
      get[Option[String]](19) ~
      get[Option[Double]](20) ~
      get[Option[String]](21) ~
      get[Option[Int]](22) ~
      get[Option[String]](23) ~
      get[Option[String]](24) ~
      get[Option[String]](25) ~
      get[Option[String]](26) ~
      get[Option[Double]](27) ~
      get[Option[String]](28) ~
      get[Option[String]](29) ~
      get[Option[Double]](30) ~
      get[Option[Double]](31) ~
      get[Option[Int]](32) ~
      get[Option[String]](33) ~
      get[Option[Long]](34) ~
      get[Option[DateTime]](35) ~
      get[Option[DateTime]](36) ~
      get[Option[String]](37) map {
      // The names are bound by their place in the ~ chain, not by column name. Renaming one here
      // never changes which column it reads, but reordering them would.
      case qualitometer ~ id ~ sample ~ operation ~ sampleDate ~ analysisDate ~ parameter ~ unit ~ result ~ remark ~
        support ~ localization ~ lq ~ ld ~ saturationThreshold ~ qualification ~ status ~ fraction ~ method ~ labo ~
      refLabo ~ numSampling ~ accreditation ~ difficulty ~ analysisComment ~ resultComment ~ analysisDoubt ~ solvent ~
      extractionMethod ~ extractionEfficiency ~ filterVolume ~ manager ~ resultRef ~ jobExecutionId ~ importDate ~
      updateDate ~ updateLogin =>
        // Passes all 37 values in constructor order, so no default is used when a record is read
        // from the database.
        QualityAnalysis(qualitometer, id, sample, operation, sampleDate, analysisDate, parameter, unit, result,
          remark, support, localization, lq, ld, saturationThreshold, qualification, status, fraction,
          method, labo, refLabo, numSampling, accreditation, difficulty, analysisComment, resultComment, analysisDoubt,
          solvent, extractionMethod, extractionEfficiency, filterVolume, manager, resultRef,
          jobExecutionId, importDate, updateDate, updateLogin)
    }
  }
}
