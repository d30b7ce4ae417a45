/*
 * Builds a serialisable contributor view that carries its codification links along with its own
 * fields. The factory copies every field from a Contributor and attaches a sequence of
 * CodificationContributor. The implicit Writes turns the result into JSON. Nothing here reads JSON
 * back. The imported encoder and DateTimeFormatUtil members are brought into scope for the
 * generated writer, which needs Writes instances for the DateTime and CodificationContributor
 * fields.
 */
package fr.belrabex.daeau.referentials.contributor.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.daeau.referentials.links.codificationContributor.CodificationContributor
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Writes

/**
 * Has 46 fields: 45 hold contributor data and are copied one by one in toContributorLink, and the
 * last holds the links. Every field except id defaults to None, so an instance can be built with
 * an id alone. Adding a field means adding it both here and in toContributorLink. If the factory
 * is not updated, the compiler does not complain, and the new field is silently left at None in
 * every instance it builds.
 */
case class ContributorWithLinks(id : Int,
                                name : Option[String] = None,
                                siret : Option[String] = None,
                                sandre : Option[String] = None,
                                creationDate : Option[DateTime] = None,
                                status : Option[String] = None,
                                updateDate : Option[DateTime] = None,
                                auteur : Option[String] = None,
                                mnemonique : Option[String] = None,
                                postalBox : Option[String] = None,
                                addressComplement : Option[String] = None,
                                road : Option[String] = None,
                                statePlace : Option[String] = None,
                                city : Option[String] = None,
                                department : Option[String] = None,
                                comments : Option[String] = None,
                                domain : Option[Int] = None,
                                email : Option[String] = None,
                                phoneTel : Option[String] = None,
                                phoneTelSecond : Option[String] = None,
                                fax : Option[String] = None,
                                mobile : Option[String] = None,
                                cityCode : Option[String] = None,
                                cedexCode : Option[Double] = None,
                                otherReference : Option[String] = None,
                                activityStartDate : Option[DateTime] = None,
                                activityEndDate : Option[DateTime] = None,
                                legalRepresentative : Option[Long] = None,
                                noNewsLetterDate : Option[DateTime] = None,
                                noNewsLetterLogin : Option[String] = None,
                                internalIdentifier : Option[String] = None,
                                cedex : Option[String] = None,
                                structureType : Option[Long] = None,
                                postalCode : Option[String] = None,
                                jobExecutionId : Option[Long] = None,
                                loginmaj: Option[String] = None,
                                datemaj: Option[DateTime] = None,
                                countryCode : Option[String] = None,
                                x: Option[Double] = None,
                                y : Option[Double] = None,
                                projection : Option[Long] = None,
                                publicSchedule : Option[String] = None,
                                schedule : Option[String] = None,
                                cityCodeDelegate : Option[String] = None,
                                postalCodeDelegate : Option[String] = None,
                                link_codificationContributors: Option[Seq[CodificationContributor]]= None
                               )

/**
 * Holds the factory and the implicit JSON writer. The writer is derived with Jsonx.formatCaseClass
 * because a case class this wide is past the 22-field limit of tuple-based unapply in Scala 2.
 * That limit is what the standard Json.writes macro relies on. The writer is found implicitly
 * wherever a ContributorWithLinks is converted to JSON with this object in scope.
 */
object ContributorWithLinks {
  /**
   * Copies each Contributor field by name into the matching parameter. It always wraps the given
   * links in Some, even when the sequence is empty. For example, a contributor with id 7 and no
   * links gives link_codificationContributors = Some(Seq()) rather than None. That keeps "loaded,
   * with zero links" distinct from the None default of an instance built directly. Callers must
   * pass a non-null sequence, because Some(null) would reach the JSON writer unchanged.
   */
  def toContributorLink(contributor: Contributor, link_codificationContributors: Seq[CodificationContributor])= ContributorWithLinks(
      id = contributor.id,
      name = contributor.name ,
      siret = contributor.siret ,
      sandre = contributor.sandre ,
      creationDate = contributor.creationDate ,
      status = contributor.status,
      updateDate = contributor.updateDate ,
      auteur = contributor.auteur,
      mnemonique = contributor.mnemonique ,
      postalBox = contributor.postalBox ,
      addressComplement = contributor.addressComplement ,
      road = contributor.road ,
      statePlace = contributor.statePlace,
      city = contributor.city ,
      department = contributor.department,
      comments = contributor.comments,
      domain = contributor.domain,
      email = contributor.email ,
      phoneTel = contributor.phoneTel,
      phoneTelSecond = contributor.phoneTelSecond,
      fax = contributor.fax ,
      mobile = contributor.mobile,
      cityCode = contributor.cityCode,
      cedexCode = contributor.cedexCode,
      otherReference= contributor.otherReference,
      activityStartDate = contributor.activityStartDate,
      activityEndDate = contributor.activityEndDate ,
      legalRepresentative = contributor.legalRepresentative ,
      noNewsLetterDate = contributor.noNewsLetterDate ,
      noNewsLetterLogin = contributor.noNewsLetterLogin,
      internalIdentifier = contributor.internalIdentifier ,
      cedex = contributor.cedex,
      structureType = contributor.structureType ,
      postalCode = contributor.postalCode ,
      jobExecutionId = contributor.jobExecutionId,
      loginmaj = contributor.loginmaj,
      datemaj = contributor.datemaj ,
      countryCode = contributor.countryCode ,
      x = contributor.x,
      y = contributor.y ,
      projection  = contributor.projection,
      publicSchedule=  contributor.publicSchedule ,
      schedule = contributor.schedule ,
      cityCodeDelegate = contributor.cityCodeDelegate ,
      postalCodeDelegate = contributor.postalCodeDelegate    ,
      link_codificationContributors = Some(link_codificationContributors)
    )

  /* JSON Serialization */
  implicit val writeContributorWithLinks: Writes[ContributorWithLinks] = Jsonx.formatCaseClass[ContributorWithLinks]
}
