package fr.belrabex.daeau.station.rpc

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

/**
 * A station's link to a referential item (watermass or aquifer) with the item's name.
 * @param id   station id
 * @param code code of the linked watermass or aquifer
 * @param name its name
 */
case class ReferentialLinkName(id: Int, code: String, name: Option[String])

object ReferentialLinkName {
  implicit val format: Format[ReferentialLinkName] = Jsonx.formatCaseClass[ReferentialLinkName]
}
