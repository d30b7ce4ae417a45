/*
 * Holds a station's treatment attributes together with an optional sequence of ElecmecEquipments,
 * and converts them to and from JSON. The secondary constructor copies an InstallationTreatment's
 * fields, and the companion derives the JSON format.
 */
package fr.belrabex.daeau.installation.domain.treatment

import fr.belrabex.daeau.installation.model.InstallationTreatment
import fr.belrabex.utils.DateTimeFormatUtil
import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.daeau.installation.links.elecmecEquipments.ElecmecEquipments
import org.joda.time.DateTime
import play.api.libs.json.Format

case class TreatmentWithLinks (
  idStation: Long,
  monitoringProgram: Option[Boolean],
  exemptionOrder: Option[String],
  nominalCapacity: Option[Double],
  nominalHourlyCapacity: Option[Double],
  treatedParams: Option[String],
  processingSector: Option[String],
  autorisationDecree: Option[Boolean],
  numDecree: Option[String],
  autorisationDecreeDate: Option[DateTime],
  decreeDuration: Option[Int],
  rejectAutorisation: Option[Boolean],
  rejectAutorisationDate: Option[DateTime],
  building: Option[Boolean],
  link_elecmecEquipments: Option[Seq[ElecmecEquipments]] = None
) {
  /**
   * Arguments are passed by position, so reordering fields in either class would silently swap
   * same-typed values, such as the several Option[Boolean] or Option[String] fields.
   */
  def this(treatment: InstallationTreatment, link_elecmecEquipments: Option[Seq[ElecmecEquipments]]) {
    this(treatment.idStation, treatment.monitoringProgram, treatment.exemptionOrder,
      treatment.nominalCapacity, treatment.nominalHourlyCapacity, treatment.treatedParams,
      treatment.processingSector, treatment.autorisationDecree, treatment.numDecree,
      treatment.autorisationDecreeDate, treatment.decreeDuration, treatment.rejectAutorisation,
      treatment.rejectAutorisationDate, treatment.building, link_elecmecEquipments)
  }
}

object TreatmentWithLinks {
  import DateTimeFormatUtil._

  /**
   * The format is derived from the primary constructor's fields, so JSON keys follow the field
   * names, including link_elecmecEquipments.
   */
  implicit val format: Format[TreatmentWithLinks] = Jsonx.formatCaseClass[TreatmentWithLinks]
}
