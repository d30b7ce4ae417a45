/*
 * Holds the criteria for a chronic quality analysis as one immutable value in which every field is
 * optional, and converts it to and from JSON through one implicit Format in the companion. Callers
 * fill only the criteria they use, and an empty instance leaves every field None.
 */
package fr.belrabex.daeau.quality.chronicAnalysis

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * All 37 fields default to None, so QualityFilter() is a valid empty filter. Each field is an
 * Option so that a criterion can be left out. Where the format is derived, an implicit Format for
 * the joda DateTime type must be in scope for startDate and endDate.
 */
case class QualityFilter(stations: Option[Seq[Int]] = None,
                         operations: Option[Seq[Int]] = None,
                         samples: Option[Seq[Int]] = None,
                         analysisId: Option[Double] = None,
                         support: Option[String] = None,
                         fraction: Option[String] = None,
                         parameters: Option[Seq[String]] = None,
                         threshold: Option[Int] = None,
                         units: Option[Seq[String]] = None,
                         method: Option[String] = None,
                         producers: Option[Seq[Int]] = None,
                         laboratories: Option[Seq[Int]] = None,
                         samplers: Option[Seq[Int]] = None,
                         quantificationControl: Option[Boolean] = None,
                         detectionControl: Option[Boolean] = None,
                         network: Option[Int] = None,
                         operationNetwork: Option[String] = None,
                         status: Option[String] = None,
                         qualification: Option[String] = None,
                         startDate: Option[DateTime] = None,
                         endDate: Option[DateTime] = None,
                         point: Option[String] = None,
                         groupCode: Option[Int] = None,
                         selectionCode: Option[String] = None,
                         excludedProducers: Option[Seq[Int]] = None,
                         campaign: Option[Double] = None,
                         user: Option[String] = None,
                         jobId: Option[Long] = None,
                         jobExecutionId: Option[Long] = None,
                         hydrobio: Option[Boolean] = None,
                         lightMode: Option[Boolean] = None,
                         ultraLightMode: Option[Boolean] = None,
                         prettyMode: Option[Boolean] = None,
                         colors2Class: Option[Seq[String]] = None,
                         colors3Class: Option[Seq[String]] = None,
                         colors4Class: Option[Seq[String]] = None,
                         colors5Class: Option[Seq[String]] = None
                        )

object QualityFilter {
  /**
   * Jsonx.formatCaseClass is used because the class has more than 22 fields, past the limit of
   * Play's own Json.format macro. The value is named reads but is a full Format, so it both parses
   * and writes the filter. The imported encoder gives the field-name encoding that the macro
   * requires.
   */
  implicit val reads: Format[QualityFilter] = Jsonx.formatCaseClass[QualityFilter]
}
