package fr.belrabex.daeau.referentials.links.codificationContributor

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

/**
 * A codification of a contributor (a row of intervenants_codifications): its code in another
 * nomenclature, identified by a codification type.
 */
case class CodificationContributor(contributorCode: Option[Long],
                                   codificationType: Int,
                                   codification: String)

object CodificationContributor {
  implicit val format: Format[CodificationContributor] = Jsonx.formatCaseClass[CodificationContributor]
}
