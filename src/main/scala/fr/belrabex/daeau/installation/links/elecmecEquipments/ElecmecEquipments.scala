/*
 * Describes one group of electromechanical equipment of an installation, read by name from
 * inst_equipements_electro and given a JSON format.
 */
package fr.belrabex.daeau.installation.links.elecmecEquipments

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import play.api.libs.json.Format

/**
 * Every field is optional, so a row with any null column still parses.
 */
case class ElecmecEquipments(
  idStation: Option[Long],
  numGroup: Option[Int],
  nameGroup: Option[String],
  nominalFlow: Option[Double],
  hmt: Option[Double],
  numberPumps: Option[Int],
  waterHammer: Option[Boolean]
)

object ElecmecEquipments {
  // Columns of inst_equipements_electro, read by name
  val parser: RowParser[ElecmecEquipments] = {
    get[Option[Long]]("codeinstallation") ~
    get[Option[Int]]("numgroupe") ~
    get[Option[String]]("nomgroupe") ~
    get[Option[Double]]("debitnominal") ~
    get[Option[Double]]("hmt") ~
    get[Option[Int]]("nbpompes") ~
    get[Option[Boolean]]("antibelier") map {
      // numGroup and numberPumps are both Option[Int], and nominalFlow and hmt both
      // Option[Double], so a reordering would still compile.
      case idStation ~ numGroup ~ nameGroup ~ nominalFlow ~ hmt ~ numberPumps ~ waterHammer =>
        ElecmecEquipments(idStation, numGroup, nameGroup, nominalFlow, hmt, numberPumps, waterHammer)
    }
  }

  implicit val format: Format[ElecmecEquipments] = Jsonx.formatCaseClass[ElecmecEquipments]
}
