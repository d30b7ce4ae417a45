/*
 * Maps one database row of scenario-rule data to a case class and to JSON. The case class holds
 * five required identifiers and codes plus optional volume, culture, surface, status and end-date
 * fields. The companion object supplies a Jsonx-derived Play JSON Format and an Anorm RowParser
 * that reads the 19 fields by column position.
 */
package fr.belrabex.daeau.agri_mobile.par.domain.scenario

import anorm.SqlParser._
import anorm.~
import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.RowParser
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * The three impacted-volume fields default to None only when the class is built in code; the
 * parser always fills them from columns 17 to 19.
 */
case class ScenarioRuleData (
	idExploitation: Long,
	idInstallation: Long,
	idUsagePrevi: Long,
	idSurvey: Long,
	managementCode: Long,
	subManagementCode: Option[Long],
	volumeAsked: Option[Double],
	volumeAskedLowWater: Option[Double],
	volumeAskedNotLowWater: Option[Double],
	idUsage: Option[Long],
	idCulture: Option[Long],
	surface: Option[Double],
	irrigationMode: Option[Long],
	typePrel: Option[Long],
	statusCodeExploitation: Option[Int],
	endDateExploitation: Option[DateTime],
	volumeImpacted: Option[Double] = None,
	volumeImpactedLowWater: Option[Double] = None,
	volumeImpactedNotlowWater: Option[Double] = None
)

object ScenarioRuleData {
	implicit val format: Format[ScenarioRuleData] = Jsonx.formatCaseClass[ScenarioRuleData]

	// Columns are read by position
	val parser: RowParser[ScenarioRuleData] = {
		// Anorm indexes columns from 1. The SELECT list must keep this order, because same-typed
		// columns that are swapped would map silently to the wrong fields. A NULL in columns 1 to
		// 5 fails the parse.
		get[Long](1) ~
		get[Long](2) ~
		get[Long](3) ~
		get[Long](4) ~
		get[Long](5) ~
		get[Option[Long]](6) ~
		get[Option[Double]](7) ~
		get[Option[Double]](8) ~
		get[Option[Double]](9) ~
		get[Option[Long]](10) ~
		get[Option[Long]](11) ~
		get[Option[Double]](12) ~
		get[Option[Long]](13) ~
		get[Option[Long]](14) ~
		get[Option[Int]](15) ~
		get[Option[DateTime]](16) ~
		get[Option[Double]](17) ~
		get[Option[Double]](18) ~
		get[Option[Double]](19) map {
				// Each name binds one get result, in the same left-to-right order as the chain of
				// ~ above.
				case  idExploitation ~ idInstallation ~ idUsagePrevi ~ idSurvey ~ managementCode ~ subManagementCode ~
					volumeAsked ~ volumeAskedLowWater ~ volumeAskedNotLowWater ~ idUsage ~ idCulture ~ surface ~ irrigationMode ~ typePrel ~
					statusCodeExploitation ~ endDateExploitation ~ volumeImpacted ~
					volumeImpactedLowWater ~ volumeImpactedNotlowWater=>
				ScenarioRuleData(idExploitation, idInstallation, idUsagePrevi, idSurvey, managementCode, subManagementCode,
					volumeAsked, volumeAskedLowWater, volumeAskedNotLowWater, idUsage, idCulture, surface, irrigationMode, typePrel,
					statusCodeExploitation, endDateExploitation, volumeImpacted, volumeImpactedLowWater, volumeImpactedNotlowWater)
		}
	}
}
