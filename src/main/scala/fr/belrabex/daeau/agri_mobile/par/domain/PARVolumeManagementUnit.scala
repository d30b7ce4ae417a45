/*
 * Represents one row of water volumes for a management unit and an optional sub-unit. It is read
 * from a SQL result with Anorm and converted to and from JSON with Play JSON. Every field is an
 * Option, so a NULL column gives None rather than failing the row.
 */
package fr.belrabex.daeau.agri_mobile.par.domain

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.~
import play.api.libs.json.Format

case class PARVolumeManagementUnit (
  managementCode: Option[Long],
  idUge: Option[String],
  nameUge: Option[String],
  subManagementCode: Option[Long],
  idSubUge: Option[String],
  nameSubUge: Option[String],
  volume: Option[Double],
  volumeAskedLowWater: Option[Double],
  volumeAskedNotLowWater: Option[Double],
  volumeAskedSup: Option[Double],
  volumeAskedSout: Option[Double],
  volumeAskedLowWaterSup: Option[Double],
  volumeAskedLowWaterSout: Option[Double],
  volumeAskedNotLowWaterSup: Option[Double],
  volumeAskedNotLowWaterSout: Option[Double],
  tanks: Option[Double] = None
)

object PARVolumeManagementUnit {
  /**
   * Being implicit, this format is found wherever Play JSON reads or writes this type.
   */
  implicit val volumesSurveysFormat: Format[PARVolumeManagementUnit] = Jsonx.formatCaseClass[PARVolumeManagementUnit]

  /**
   * Columns are read by 1-based position, not by name, so the query must select them in field
   * order: column 1 is managementCode and column 16 is tanks. Inserting a column shifts every
   * later field.
   */
  val parser = {
      get[Option[Long]](1) ~
      get[Option[String]](2) ~
      get[Option[String]](3) ~
      get[Option[Long]](4) ~
      get[Option[String]](5) ~
      get[Option[String]](6) ~
      get[Option[Double]](7) ~
      get[Option[Double]](8) ~
      get[Option[Double]](9) ~
      get[Option[Double]](10) ~
      get[Option[Double]](11) ~
      get[Option[Double]](12) ~
      get[Option[Double]](13) ~
      get[Option[Double]](14) ~
      get[Option[Double]](15) ~
      get[Option[Double]](16) map {
      // Names bind by position in the left-nested chain, so swapping two names silently swaps
      // their values.
      case managementCode ~ idUge ~ nameUge ~ subManagementCode ~ idSubUge ~ nameSubUge ~ volume ~ volumeAskedLowWater ~
        volumeAskedNotLowWater ~ volumeAskedSup ~ volumeAskedSout ~ volumeAskedLowWaterSup ~ volumeAskedLowWaterSout ~
        volumeAskedNotLowWaterSup ~ volumeAskedNotLowWaterSout ~ tanks  =>
        // tanks is passed explicitly, so its default of None applies only to instances built
        // outside this parser.
        PARVolumeManagementUnit (
          managementCode, idUge,
          nameUge,
          subManagementCode,
          idSubUge,
          nameSubUge,
          volume,
          volumeAskedLowWater,
          volumeAskedNotLowWater,
          volumeAskedSup,
          volumeAskedSout,
          volumeAskedLowWaterSup,
          volumeAskedLowWaterSout,
          volumeAskedNotLowWaterSup,
          volumeAskedNotLowWaterSout,
          tanks
        )
    }
  }
}
