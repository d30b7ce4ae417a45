/*
 * Holds one analysis row that is read from SQL through an Anorm parser and written as JSON through
 * a Jsonx format, exposing its date and result to the shared Analysis contract.
 */
package fr.belrabex.daeau.catchment.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import fr.belrabex.daeau.quality.chronicAnalysis.Analysis
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

case class CatchmentSumAnalysis(qualitometer: Double, operation: Double, override val sampleDate: Option[DateTime] = None,
                                override val result: Option[Double] = None) extends Analysis {
  /**
   * Fixed at 0, so every instance reports the same id.
   */
  override def id: Long = 0
  /**
   * Yields id, qualitometer, operation, date and result in that order; required fields are wrapped
   * in Some, so only a missing date or result stays None.
   */
  def toLight: Seq[Option[Any]] = Seq(Some(this.id), Some(this.qualitometer), Some(this.operation), this.sampleDate, this.result)
}

object CatchmentSumAnalysis {
  implicit val format: Format[CatchmentSumAnalysis] = Jsonx.formatCaseClass[CatchmentSumAnalysis]
  implicit val parser: RowParser[CatchmentSumAnalysis] = {
    // Null in either code column fails the row, while null datedebut or resultat become None.
    get[Double]("codequalitometre") ~
      get[Double]("codeoperation") ~
      get[Option[DateTime]]("datedebut") ~
      get[Option[Double]]("resultat") map {
      case qualitometer ~ operation ~ sampleDate ~ result =>
        CatchmentSumAnalysis(qualitometer, operation, sampleDate, result)
    }
  }
}
