package fr.belrabex.daeau.agri_mobile.par.domain

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.daeau.agri_mobile.par.domain.scenario.{PARScenario, PARScenarioVolumes}
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * PAR with links
 *
 * @param id - identifier
 * @param name - name
 * @param year - year
 * @param statusCode - status
 * @param description - description
 * @param tanks - tank
 * @param periode - periode
 * @param updateDate - updateDate
 * @param updateLogin - updateLogin
 * @param organism - organism
 * @param onlyDeclarationsCompleted - is it completed
 * @param linkSurveys - surveys linked
 * @param linkScenarios - scenarios linked
 * @param linkVolumesUGE - volume of the unit
 * @param linkScenariosVolumesAllocated - volume allocated
 */
case class PARWithLinks(
  id: Long,
  name: Option[String],
  year: Int, statusCode: Option[Int],
  description: Option[String],
  tanks: Boolean,
  periode: Int,
  updateDate: Option[DateTime],
  updateLogin: Option[String],
  organism: Option[Long],
  onlyDeclarationsCompleted: Option[Boolean],
  linkSurveys: Option[Seq[LinkPARSurvey]],
  linkScenarios: Option[Seq[PARScenario]],
  linkVolumesUGE: Option[Seq[PARVolumeManagementUnit]],
  linkScenariosVolumesAllocated: Option[Seq[PARScenarioVolumes]]
) {
  /**
   * Builds from a PAR plus optional links; linkScenariosVolumesAllocated is always None from this
   * constructor, so callers needing allocated volumes must use the primary constructor or copy.
   */
  def this(par: PAR, linkSurveys: Option[Seq[LinkPARSurvey]] = None, linkScenarios: Option[Seq[PARScenario]] = None, linkVolumesUGE: Option[Seq[PARVolumeManagementUnit]] = None) =
    // Argument order must match the primary constructor's field order.
    this(par.id, par.name, par.year, par.statusCode, par.description,
      par.tanks, par.periode, par.updateDate, par.updateLogin, par.organism, par.onlyDeclarationsCompleted, linkSurveys, linkScenarios, linkVolumesUGE, None)
}

/**
 * Define a json format inference for the model
 */
object PARWithLinks {
  /**
   * JSON keys come from the case class field names, so renaming a field changes the serialized
   * payload.
   */
  implicit val format: Format[PARWithLinks] = Jsonx.formatCaseClass[PARWithLinks]
}
