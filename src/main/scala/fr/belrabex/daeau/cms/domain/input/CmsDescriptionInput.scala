/*
 * Holds a CMS description payload, with optional id and insert flag, plus a Play JSON format
 * derived by Jsonx.
 */
package fr.belrabex.daeau.cms.domain.input

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class CmsDescriptionInput (
  id: Option[Long],
  cmsId: Long,
  description: String,
  insert: Option[Boolean]
)

object CmsDescriptionInput {
  /**
   * Jsonx maps each constructor field to a same-named JSON key.
   */
  implicit val CmsDescriptionInputFormat: Format[CmsDescriptionInput] = Jsonx.formatCaseClass[CmsDescriptionInput]
}
