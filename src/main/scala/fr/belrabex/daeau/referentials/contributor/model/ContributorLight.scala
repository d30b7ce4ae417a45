package fr.belrabex.daeau.referentials.contributor.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

/**
 * A contributor to create with only its identifying columns. id is None until the contributor is
 * created; createContributorWC returns it with the new codeintervenant.
 */
case class ContributorLight(id: Option[Int] = None,
                            name: Option[String] = None,
                            siret: Option[String] = None,
                            sandre: Option[String] = None)

object ContributorLight {
  implicit val format: Format[ContributorLight] = Jsonx.formatCaseClass[ContributorLight]
}
