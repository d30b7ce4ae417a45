/*
 * Carries one station's chart settings between JSON and SQL: a Play JSON format serialises the
 * case class, and an Anorm row parser builds it from a row of ten nullable columns. A separate
 * reader pulls only an integer id from JSON.
 */
package fr.belrabex.daeau.hydrometry.chartOptions

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.{Format, JsPath, Reads}

/**
 * Only code lacks a default, so callers must pass it, even as None.
 */
case class HydrometerChartOptions(code:Option[String],
                                  minYear:Option[Double] = None,
                                  maxYear:Option[Double] = None,
                                  intervalYear:Option[Double] = None,
                                  displayXIntervalYear:Option[String] = None,
                                  displayYIntervalYear:Option[String] = None,
                                  dataType:Option[String] = None,
                                  displayData:Option[Boolean] = None,
                                  statsCalculationStartDate:Option[DateTime] = None,
                                  statsCalculationEndDate:Option[DateTime] = None)

object HydrometerChartOptions {

  /**
   * Fails with a JsError if id is absent or not an integer.
   */
  val hydrometerChartOptionsRead:  Reads[Int] = (JsPath \ "id").read[Int]
  implicit val chartOptionsFormat: Format[HydrometerChartOptions] = Jsonx.formatCaseClass[HydrometerChartOptions]
  
  val parser: RowParser[HydrometerChartOptions] = {
    // Reading each column as an Option turns SQL NULL into None instead of a parse failure.
    get[Option[String]]("codehydro") ~
    get[Option[Double]]("min_annee") ~
      get[Option[Double]]("max_annee") ~
      get[Option[Double]]("iterations_annee") ~
      get[Option[String]]("grillex_annee") ~
      get[Option[String]]("grilley_annee") ~
      get[Option[String]]("type") ~
        get[Option[Boolean]]("afficherdata") ~
        get[Option[DateTime]]("debutstatistique") ~
        get[Option[DateTime]]("finstatistique") map {
      // Binding is positional, so swapping the two String grid columns would compile yet exchange
      // their values.
      case code~minYear~maxYear~intervalYear~displayXintervalYear~displayYintervalYear~dataType~displayData~statsCalculationstartDate~statsCalculationendDate =>
        HydrometerChartOptions(code,minYear,maxYear,intervalYear,displayXintervalYear,displayYintervalYear,dataType,displayData,statsCalculationstartDate,statsCalculationendDate) }
  }
}
