/*
 * Maps a parametres row to SieauParameters and gives the type a JSON format.
 */
package fr.belrabex.daeau.administration.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import play.api.libs.json.Format

/**
 * One row of the parametres table: a setting named by identifiant inside a module.
 */
case class SieauParameters(parameter: String,
                           module: Option[String],
                           value: Option[String])

object SieauParameters {
  implicit val format: Format[SieauParameters] = Jsonx.formatCaseClass[SieauParameters]

  /**
   * Only identifiant is required: a null module or valeur becomes None, while a null identifiant
   * makes the row fail to parse.
   */
  val parser: RowParser[SieauParameters] = {
    get[String]("identifiant") ~
      get[Option[String]]("module") ~
      get[Option[String]]("valeur") map {
      case parameter ~ module ~ value => SieauParameters(parameter, module, value)
    }
  }
}
