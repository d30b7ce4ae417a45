/*
 * Holds a PAR's input, with year, periode and tanks required and the other fields optional, plus a
 * play-json Format for reading and writing it as JSON.
 */
package fr.belrabex.daeau.agri_mobile.par.domain

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.daeau.agri_mobile.par.domain.scenario.PARScenario
import play.api.libs.json.Format

case class PARInput(
                     name: Option[String],
                     year: Int,
                     statusCode: Option[Int],
                     description: Option[String],
                     tanks: Boolean,
                     periode: Int,
                     organism: Option[Long],
                     onlyDeclarationsCompleted: Option[Boolean],
                     linkSurveys: Option[Seq[LinkPARSurvey]],
                     linkScenarios: Option[Seq[PARScenario]]
                   )

object PARInput {
  /**
   * Despite the name, this Format both reads and writes; Jsonx derives it from the field names, so
   * LinkPARSurvey and PARScenario need implicit Formats in scope.
   */
  implicit val writer: Format[PARInput] = Jsonx.formatCaseClass[PARInput]
}
