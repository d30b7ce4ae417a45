/*
 * Holds one row with optional scenario and rule ids, an active flag and a parameters string, read
 * from SQL by an anorm parser and turned to and from JSON.
 */
package fr.belrabex.daeau.agri_mobile.par.domain.scenario

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser}
import anorm.~
import play.api.libs.json.Format

case class LinkRuleScenario(
   idScenario : Option[Long],
   idRule : Option[Long],
   active: Option[Boolean],
   parameters : Option[String])

object LinkRuleScenario{

  implicit val parser: RowParser[LinkRuleScenario] = {
    // Each column is read as an Option, so a SQL NULL gives None instead of failing the row.
    SqlParser.get[Option[Long]]("idscenario") ~
    SqlParser.get[Option[Long]]("idregle") ~
    SqlParser.get[Option[Boolean]]("active") ~
    SqlParser.get[Option[String]]("parametres") map {
      case idScenario ~ idRule ~ active ~ parameters =>
        LinkRuleScenario(idScenario, idRule, active, parameters)
    }
  }

  /**
   * A full Format, so it reads as well as writes JSON.
   */
  implicit val writer: Format[LinkRuleScenario] = Jsonx.formatCaseClass[LinkRuleScenario]
}
