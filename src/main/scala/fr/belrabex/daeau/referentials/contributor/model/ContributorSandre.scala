/*
 * Holds a contributor as received from SANDRE, in a JSON-readable form that
 * ContributorsDao.synchro takes as a list. It carries no codeintervenant. Most fields share names
 * with Contributor, but codepostal and jobexecutionid are spelled differently from postalCode and
 * jobExecutionId. Their JSON keys therefore differ from those of Contributor. Every field is
 * optional with a default of None, so partial SANDRE records can still be built.
 */
package fr.belrabex.daeau.referentials.contributor.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * A contributor as received from the SANDRE referential, used by synchro and the SANDRE inserts and
 * updates. contributorCode is written to codegestionnaire; raisonsociale and titre only go to the
 * contact row.
 */
case class ContributorSandre(siret: Option[String] = None,
                             sandre: Option[String] = None,
                             name: Option[String] = None,
                             status: Option[String] = None,
                             creationDate: Option[DateTime] = None,
                             updateDate: Option[DateTime] = None,
                             auteur: Option[String] = None,
                             mnemonique: Option[String] = None,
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
                             cedexCode: Option[Double] = None,
                             otherReference: Option[String] = None,
                             codepostal: Option[String] = None,
                             contributorCode: Option[Int] = None,
                             jobexecutionid: Option[Long] = None,
                             publicSchedule: Option[String] = None,
                             schedule: Option[String] = None,
                             cityCodeDelegate: Option[String] = None,
                             postalCodeDelegate: Option[String] = None,
                             raisonsociale: Option[String] = None,
                             titre: Option[String] = None)

object ContributorSandre {
  /**
   * Jsonx builds the format because the 32 fields exceed Play's 22-field limit. It relies on the
   * imported encoder and on the DateTime format from DateTimeFormatUtil for creationDate and
   * updateDate.
   */
  implicit val format: Format[ContributorSandre] = Jsonx.formatCaseClass[ContributorSandre]
}
