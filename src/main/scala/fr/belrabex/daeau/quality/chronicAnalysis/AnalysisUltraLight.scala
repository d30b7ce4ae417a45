/*
 * Holds a compact analysis record that an anorm row parser fills from a database row, and that can
 * be flattened into a sequence of options. The companion's implicit parser reads twelve positional
 * columns, and toLight emits the same twelve values in that order.
 */
package fr.belrabex.daeau.quality.chronicAnalysis

import org.joda.time.DateTime
import anorm.{RowParser, ~}
import anorm.SqlParser._

/**
 * fraction is not a constructor parameter, so instances report the inherited None.
 */
case class AnalysisUltraLight(qualitometer : Double,
                              id : Long,
                              operation : Double,
                              override val sampleDate : Option[DateTime] = None,
                              override val analysisDate : Option[DateTime] = None,
                              override val result : Option[Double] = None,
                              override val parameter : Option[String] = None,
                              override val unit : Option[String] = None,
                              override val remark : Option[String] = None,
                              override val lq : Option[Double] = None,
                              override val ld : Option[Double] = None,
                              override val saturationThreshold : Option[Double] = None) extends Analysis {

  /**
   * Required fields are wrapped in Some so every element is an Option.
   */
  def toLight : Seq[Option[Any]] = {
    Seq(Some(qualitometer), Some(id), Some(operation), sampleDate, analysisDate, result, parameter, unit, remark, lq, ld, saturationThreshold)
  }

}

object AnalysisUltraLight {
  // Columns are read by position, in constructor order
  implicit val parser: RowParser[AnalysisUltraLight] = {
    // Anorm column indexes start at 1. A null in any of the first three columns fails the row,
    // since they are not read as Option.
    get[Double](1) ~
      get[Long](2) ~
      get[Double](3) ~
      get[Option[DateTime]](4) ~
      get[Option[DateTime]](5) ~
      get[Option[Double]](6) ~
      get[Option[String]](7) ~
      get[Option[String]](8) ~
      get[Option[String]](9) ~
      get[Option[Double]](10) ~
      get[Option[Double]](11) ~
      get[Option[Double]](12) map {
      case qualitometer ~ id ~ operation ~ sampleDate ~ analysisDate ~ result ~ parameter ~ unit ~
        remark ~ lq ~ ld ~ saturationThreshold=>
        new AnalysisUltraLight(qualitometer, id, operation, sampleDate, analysisDate, result, parameter, unit,
          remark, lq, ld, saturationThreshold)
    }
  }
}
