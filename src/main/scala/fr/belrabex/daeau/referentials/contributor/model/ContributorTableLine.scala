/*
 * Maps a row of the contributors table query to a ContributorTableLine and gives the class a JSON
 * format. The parser reads eleven columns by their French names, and the case class keeps their
 * order. Any query feeding this parser must return every one of those columns under those names.
 */
package fr.belrabex.daeau.referentials.contributor.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import play.api.libs.json.Format

/**
 * A line of the contributors table: city is the commune name and domain the label of the domain
 * code, both computed by the query.
 */
case class ContributorTableLine(id: Int,
                                name: Option[String],
                                siret: Option[String],
                                city: Option[String],
                                postalCode: Option[String],
                                phoneTel: Option[String],
                                domain: Option[String],
                                mnemonique: Option[String],
                                sandre: Option[String],
                                status: Option[String],
                                countryCode: Option[String])

object ContributorTableLine {
  implicit val format: Format[ContributorTableLine] = Jsonx.formatCaseClass[ContributorTableLine]

  /**
   * Only codeintervenant is read as a plain Int, so a null id fails the whole row. A null in any
   * of the other ten columns becomes None.
   */
  val parser: RowParser[ContributorTableLine] = {
    get[Int]("codeintervenant") ~
      get[Option[String]]("nom") ~
      get[Option[String]]("siret") ~
      get[Option[String]]("commune") ~
      get[Option[String]]("codepostal") ~
      get[Option[String]]("telephone") ~
      get[Option[String]]("domaine") ~
      get[Option[String]]("mnemonique") ~
      get[Option[String]]("codesandre") ~
      get[Option[String]]("statut") ~
      get[Option[String]]("codepays") map {
      // This pattern is positional and must follow the chain of ~ above. For example, city binds
      // commune and domain binds domaine.
      case id ~ name ~ siret ~ city ~ postalCode ~ phoneTel ~ domain ~ mnemonique ~ sandre ~ status ~ countryCode =>
        ContributorTableLine(id, name, siret, city, postalCode, phoneTel, domain, mnemonique, sandre, status, countryCode)
    }
  }
}
