package fr.belrabex.daeau.referentials.contributor.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

/**
 * Filters of the contributors table; each one set adds a condition. city is an INSEE commune code.
 */
case class ContributorTableInput(city: Option[String] = None,
                                 countryCode: Option[String] = None,
                                 domain: Option[Int] = None,
                                 status: Option[String] = None)

object ContributorTableInput {
  implicit val format: Format[ContributorTableInput] = Jsonx.formatCaseClass[ContributorTableInput]
}
