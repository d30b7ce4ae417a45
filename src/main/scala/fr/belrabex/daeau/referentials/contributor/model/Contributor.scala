/*
 * Models one row of intervenants with all its columns, its JSON format and an Anorm row parser.
 * The parser reads the 45 columns by their French names and builds the case class by position. The
 * column list, the pattern and the constructor call must therefore keep the order of the fields.
 * Apart from id, every field is optional with a default of None, so a Contributor can be built
 * from an id alone. updateDate comes from datemiseajour, while datemaj and loginmaj are kept as
 * separate fields.
 */
package fr.belrabex.daeau.referentials.contributor.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * A row of intervenants. The fields are those of ContributorWithLinks without its links, with the
 * same names and types, so toContributorLink can copy them one by one.
 */
case class Contributor(id: Int,
                       name: Option[String] = None,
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
                       cedexCode: Option[Double] = None,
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
                       loginmaj: Option[String] = None,
                       datemaj: Option[DateTime] = None,
                       countryCode: Option[String] = None,
                       x: Option[Double] = None,
                       y: Option[Double] = None,
                       projection: Option[Long] = None,
                       publicSchedule: Option[String] = None,
                       schedule: Option[String] = None,
                       cityCodeDelegate: Option[String] = None,
                       postalCodeDelegate: Option[String] = None)

object Contributor {
  /**
   * Jsonx is used because the 45 fields exceed what Play's own format macro accepts. JSON keys are
   * the Scala field names, not the column names: codeintervenant is written as id, while loginmaj
   * keeps its name.
   */
  implicit val format: Format[Contributor] = Jsonx.formatCaseClass[Contributor]

  /**
   * Reads a row of intervenants by column name; only codeintervenant may not be NULL.
   */
  val parser: RowParser[Contributor] = {
    // Anorm converts each column to the given type and fails the row when it cannot. A NULL
    // codeintervenant therefore rejects the row, while a NULL in any other column becomes None.
    // codecedex is read as a Double, although cedex is a String, and domaines is read as a single
    // Int.
    get[Int]("codeintervenant") ~
      get[Option[String]]("nom") ~
      get[Option[String]]("siret") ~
      get[Option[String]]("codesandre") ~
      get[Option[DateTime]]("datecreation") ~
      get[Option[String]]("statut") ~
      get[Option[DateTime]]("datemiseajour") ~
      get[Option[String]]("auteur") ~
      get[Option[String]]("mnemonique") ~
      get[Option[String]]("boitelettre") ~
      get[Option[String]]("complementadresse") ~
      get[Option[String]]("rue") ~
      get[Option[String]]("lieudit") ~
      get[Option[String]]("ville") ~
      get[Option[String]]("departement") ~
      get[Option[String]]("commentaires") ~
      get[Option[Int]]("domaines") ~
      get[Option[String]]("email") ~
      get[Option[String]]("telephone") ~
      get[Option[String]]("telephone2") ~
      get[Option[String]]("fax") ~
      get[Option[String]]("portable") ~
      get[Option[String]]("codecommune") ~
      get[Option[Double]]("codecedex") ~
      get[Option[String]]("referencesautres") ~
      get[Option[DateTime]]("datedebutactivite") ~
      get[Option[DateTime]]("datefinactivite") ~
      get[Option[Long]]("representantlegal") ~
      get[Option[DateTime]]("refusnewsletterdate") ~
      get[Option[String]]("refusnewsletterlogin") ~
      get[Option[String]]("identifiantinterne") ~
      get[Option[String]]("cedex") ~
      get[Option[Long]]("typestructure") ~
      get[Option[String]]("codepostal") ~
      get[Option[Long]]("jobexecutionid") ~
      get[Option[String]]("loginmaj") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("codepays") ~
      get[Option[Double]]("x") ~
      get[Option[Double]]("y") ~
      get[Option[Long]]("typeprojection") ~
      get[Option[String]]("horairespublic") ~
      get[Option[String]]("horaires") ~
      get[Option[String]]("communedeleguee") ~
      get[Option[String]]("codepostaldeleguee") map {
      // The pattern binds the 45 parsed values by position in the ~ chain; the names are only
      // labels. Reordering the get calls above without reordering this pattern assigns values to
      // the wrong fields, with no compile error when the types agree.
      case id ~ name ~ siret ~ sandre ~ creationDate ~ status ~ updateDate ~ auteur ~ mnemonique ~ postalBox ~
        addressComplement ~ road ~ statePlace ~ city ~ department ~ comments ~ domain ~ email ~ phoneTel ~
        phoneTelSecond ~ fax ~ mobile ~ cityCode ~ cedexCode ~ otherReference ~ activityStartDate ~ activityEndDate ~
        legalRepresentative ~ noNewsLetterDate ~ noNewsLetterLogin ~ internalIdentifier ~ cedex ~ structureType ~
        postalCode ~ jobExecutionId ~ loginmaj ~ datemaj ~ countryCode ~ x ~ y ~ projection ~ publicSchedule ~
        schedule ~ cityCodeDelegate ~ postalCodeDelegate =>
        // Arguments are passed by position in declaration order. Many neighbouring fields share
        // Option[String], such as phoneTel and phoneTelSecond, or fax and mobile. A swap here
        // compiles and silently mixes columns. For example, a row with telephone set and
        // telephone2 NULL must give Some for phoneTel and None for phoneTelSecond.
        Contributor(id, name, siret, sandre, creationDate, status, updateDate, auteur, mnemonique, postalBox,
          addressComplement, road, statePlace, city, department, comments, domain, email, phoneTel,
          phoneTelSecond, fax, mobile, cityCode, cedexCode, otherReference, activityStartDate, activityEndDate,
          legalRepresentative, noNewsLetterDate, noNewsLetterLogin, internalIdentifier, cedex, structureType,
          postalCode, jobExecutionId, loginmaj, datemaj, countryCode, x, y, projection, publicSchedule,
          schedule, cityCodeDelegate, postalCodeDelegate)
    }
  }
}
