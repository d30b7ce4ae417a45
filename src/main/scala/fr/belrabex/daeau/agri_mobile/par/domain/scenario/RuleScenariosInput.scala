/*
 * Holds a rule scenario's required type and label plus four optional text fields, with a JSON
 * format derived from those fields.
 */
package fr.belrabex.daeau.agri_mobile.par.domain.scenario

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class RuleScenariosInput (ruleType : String,
                               label : String,
                               cause : Option[String],
                               consequences : Option[String],
                               description : Option[String],
                               parameters : Option[String])

object RuleScenariosInput {
  /**
   * Despite its name, this implicit is a Format, so it both parses and renders JSON.
   */
  implicit val writer: Format[RuleScenariosInput] = Jsonx.formatCaseClass[RuleScenariosInput]
}
