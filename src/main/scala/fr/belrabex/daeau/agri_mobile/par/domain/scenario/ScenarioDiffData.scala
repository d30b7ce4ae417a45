/*
 * Turns one SQL result row into a ScenarioDiffData through the Anorm parser and gives Play JSON
 * reads and writes for the same record.
 */
package fr.belrabex.daeau.agri_mobile.par.domain.scenario

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import play.api.libs.json.Format

/**
 * The three volume fields default to None, but typePrel has no default, so every caller must still
 * pass it.
 */
case class ScenarioDiffData(idExploitation : Long,
                           idInstallation : Long,
                            idUsagePrevi : Long,
                            idRule : Long,
                            exempt : Boolean,
                            volumeDiff: Option[Double] = None,
                            volumeDiffLowWater: Option[Double] = None,
                            volumeDiffNotlowWater: Option[Double] = None,
                            typePrel : Option[Long]
                           )

object ScenarioDiffData {
  val parser : RowParser[ScenarioDiffData] = {
    // Columns are read by 1-based position, not by name, so the query's select list must keep this
    // order; SQL NULL in columns 6 to 9 becomes None.
    get[Long](1) ~
      get[Long](2) ~
      get[Long](3) ~
      get[Long](4) ~
      get[Boolean](5) ~
      get[Option[Double]](6) ~
      get[Option[Double]](7) ~
      get[Option[Double]](8) ~
      get[Option[Long]](9) map {
      case idExploitation ~ idInstallation ~ idUsagePrevi  ~ idRule ~ exempt ~
        volumeDiff ~ volumeDiffLowWater ~ volumeDiffNotlowWater ~ typePrel =>
        ScenarioDiffData(idExploitation, idInstallation, idUsagePrevi, idRule, exempt, volumeDiff, volumeDiffLowWater, volumeDiffNotlowWater, typePrel)
    }

  }
  /**
   * JSON keys are the case class field names.
   */
  implicit val format: Format[ScenarioDiffData] = Jsonx.formatCaseClass[ScenarioDiffData]
}
