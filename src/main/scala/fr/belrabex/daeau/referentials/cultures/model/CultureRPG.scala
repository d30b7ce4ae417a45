package fr.belrabex.daeau.referentials.cultures.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import play.api.libs.json.Format

/**
 * A crop of the RPG (graphical parcel register) nomenclature, a row of agri_cultures_rpg.
 */
case class CultureRPG(code: String, name: Option[String])

object CultureRPG {
  implicit val format: Format[CultureRPG] = Jsonx.formatCaseClass[CultureRPG]

  val parser: RowParser[CultureRPG] = {
    get[String]("code") ~
      get[Option[String]]("nom") map {
      case code ~ name => CultureRPG(code, name)
    }
  }
}
