/*
 * Describes a selection input, with its optional parent code, optional default, users,
 * administrators and parameter strings, and lets Play JSON read and write it through a derived
 * implicit format.
 */
package fr.belrabex.daeau.referentials.parameter.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class SelectionInputWithParam(code: String,
                                   name: String,
                                   listType: Double,
                                   parentCode: Option[String],
                                   default: Option[String],
                                   users: Seq[String],
                                   administrators: Seq[Int],
                                   parameters: Seq[String])

object SelectionInputWithParam {
  /**
   * The macro derives both reading and writing from the constructor fields, so adding, renaming or
   * retyping a field changes the JSON shape accepted and produced.
   */
  implicit val format: Format[SelectionInputWithParam] = Jsonx.formatCaseClass[SelectionInputWithParam]
}
