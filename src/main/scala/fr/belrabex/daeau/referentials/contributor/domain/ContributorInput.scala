/*
 * Carries the fields a client may change on a contributor. It is read from JSON and passed to
 * ContributorsDao.update along with the contributor's id and the user. Every field is optional
 * with a default of None, so a request body may hold any subset of them. It mirrors the editable
 * fields of Contributor but has no id, cedexCode, loginmaj or datemaj. It adds contributorCode and
 * the codification links.
 */
package fr.belrabex.daeau.referentials.contributor.domain

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.daeau.referentials.links.codificationContributor.CodificationContributor
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * The editable fields of a contributor, as sent for an update. contributorCode is written to
 * codegestionnaire. When link_codificationContributors is set, it replaces the contributor's
 * codifications; None leaves them as they are.
 */
case class ContributorInput(name: Option[String] = None,
                            siret: Option[String] = None,
                            sandre: Option[String] = None,
                            creationDate: Option[DateTime] = None,
                            status: Option[String] = None,
                            updateDate: Option[DateTime] = None,
                            auteur: Option[String] = None,
                            mnemonique: Option[String] = None,
                            postalBox: Option[String] = None,
                            addressComplement: Option[String] = None,
                            road: Option[String] = None,
                            statePlace: Option[String] = None,
                            city: Option[String] = None,
                            department: Option[String] = None,
                            comments: Option[String] = None,
                            domain: Option[Int] = None,
                            email: Option[String] = None,
                            phoneTel: Option[String] = None,
                            phoneTelSecond: Option[String] = None,
                            fax: Option[String] = None,
                            mobile: Option[String] = None,
                            cityCode: Option[String] = None,
                            otherReference: Option[String] = None,
                            activityStartDate: Option[DateTime] = None,
                            activityEndDate: Option[DateTime] = None,
                            legalRepresentative: Option[Long] = None,
                            noNewsLetterDate: Option[DateTime] = None,
                            noNewsLetterLogin: Option[String] = None,
                            internalIdentifier: Option[String] = None,
                            cedex: Option[String] = None,
                            structureType: Option[Long] = None,
                            postalCode: Option[String] = None,
                            jobExecutionId: Option[Long] = None,
                            countryCode: Option[String] = None,
                            x: Option[Double] = None,
                            y: Option[Double] = None,
                            projection: Option[Long] = None,
                            publicSchedule: Option[String] = None,
                            schedule: Option[String] = None,
                            cityCodeDelegate: Option[String] = None,
                            postalCodeDelegate: Option[String] = None,
                            contributorCode: Option[Int] = None,
                            link_codificationContributors: Option[Seq[CodificationContributor]] = None)

/**
 * The DateTime format for the five date fields comes from the DateTimeFormatUtil import. The
 * encoder import from Jsonx is what formatCaseClass relies on.
 */
object ContributorInput {
  /**
   * With more than 22 fields, the class is past the limit of Play's own format macro, so Jsonx
   * builds the format instead. The nested codification links need their own implicit Format in
   * scope for this to compile.
   */
  implicit val format: Format[ContributorInput] = Jsonx.formatCaseClass[ContributorInput]
}
