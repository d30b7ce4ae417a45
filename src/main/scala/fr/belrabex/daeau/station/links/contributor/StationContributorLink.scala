/*
 * Gives StationContributorLink its JSON format. The optional start and end dates rely on the
 * DateTime formats imported from DateTimeFormatUtil, which must be in scope where the format is
 * derived.
 */
package fr.belrabex.daeau.station.links.contributor

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * A contributor linked to a station, with its role (contributorType) over a period.
 */
case class StationContributorLink(idStation: Option[Long],
                                  idContributor: Option[Long],
                                  contributorType: Option[Int],
                                  startDate: Option[DateTime],
                                  endDate: Option[DateTime])

object StationContributorLink {
  implicit val format: Format[StationContributorLink] = Jsonx.formatCaseClass[StationContributorLink]
}
