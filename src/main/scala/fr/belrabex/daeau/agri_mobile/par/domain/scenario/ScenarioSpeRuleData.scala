/*
 * Carries the impacted and difference volumes computed for one rule, each split into total,
 * low-water and non-low-water parts, read from a result row by column name.
 */
package fr.belrabex.daeau.agri_mobile.par.domain.scenario

import anorm.SqlParser._
import anorm._

/**
 * Only idRule is required; each volume is None when its column is null.
 */
case class ScenarioSpeRuleData(
  idRule: Long,
  volumeImpacted: Option[Double],
  volumeImpactedLowWater: Option[Double],
  volumeImpactedNotlowWater: Option[Double],
  volumeDiff: Option[Double],
  volumeDiffLowWater: Option[Double],
  volumeDiffNotlowWater: Option[Double]
)

object ScenarioSpeRuleData {
  // Columns of the f_par_calc_ecremage column definition list, read by name
  val parser: RowParser[ScenarioSpeRuleData] = {
    get[Long]("idregle") ~
    get[Option[Double]]("v_valeurTotal_1") ~
    get[Option[Double]]("v_valeurEtiage_1") ~
    get[Option[Double]]("v_valeurHorsEtiage_1") ~
    get[Option[Double]]("v_valeurDiffTotal_1") ~
    get[Option[Double]]("v_valeurDiffEtiage_1") ~
    get[Option[Double]]("v_valeurDiffHorsEtiage_1") map {
      // All six volumes are Option[Double], so a swap between chain and pattern would still
      // compile and exchange values silently.
      case idRule ~ volumeImpacted ~ volumeImpactedLowWater ~ volumeImpactedNotlowWater ~
        volumeDiff ~ volumeDiffLowWater ~ volumeDiffNotlowWater =>
        ScenarioSpeRuleData(idRule, volumeImpacted, volumeImpactedLowWater, volumeImpactedNotlowWater,
          volumeDiff, volumeDiffLowWater, volumeDiffNotlowWater)
    }
  }
}
