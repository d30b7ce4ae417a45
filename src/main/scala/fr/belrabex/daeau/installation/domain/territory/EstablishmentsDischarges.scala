/*
 * Turns database rows about establishments and their discharges into a case class, and gives that
 * class a JSON format so parsed rows can be sent as JSON.
 */
package fr.belrabex.daeau.installation.domain.territory

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import play.api.libs.json.Format

/**
 * Every field is optional, so a row holding NULLs still builds an instance.
 */
case class EstablishmentsDischarges(categoryName: Option[String], cityName: Option[String], name: Option[String],
                                    identifier: Option[String], siret: Option[String],
                                    cityCode: Option[String], activityCode: Option[String], activity: Option[String],
                                    dischargeAgreement: Option[Boolean], effective: Option[String], icpe: Option[Boolean],
                                    x: Option[Double], y: Option[Double], idStation: Option[String], step: Option[String])

object EstablishmentsDischarges {
  implicit val establishmentsDischargesFormat: Format[EstablishmentsDischarges] = Jsonx.formatCaseClass[EstablishmentsDischarges]

  /**
   * Columns are read by name, so their order in the query does not matter, and a SQL NULL becomes
   * None.
   */
  val parser: RowParser[EstablishmentsDischarges] = {
    get[Option[String]]("libelle_categorie") ~
    get[Option[String]]("nom_commune") ~
    get[Option[String]]("nom") ~
    get[Option[String]]("identifiant") ~
    get[Option[String]]("siret") ~
    get[Option[String]]("codecommune") ~
    get[Option[String]]("codeactivite") ~
    get[Option[String]]("activite") ~
    get[Option[Boolean]]("conventionDeversement") ~
    get[Option[String]]("effectif") ~
    get[Option[Boolean]]("icpe") ~
    get[Option[Double]]("x") ~
    get[Option[Double]]("y") ~
    get[Option[String]]("idstation") ~
    get[Option[String]]("nom_etape") map {
      // Values bind in the order of the ~ chain, which must match the constructor's argument
      // order; swapping same-typed columns such as x and y would compile but mix them up.
      case categoryName ~ cityName ~ name ~ identifier ~ siret ~ cityCode ~ activityCode ~ activity ~ dischargeAgreement ~ effective ~ icpe ~ x ~ y ~ idStation ~ step =>
        EstablishmentsDischarges(categoryName, cityName, name, identifier, siret, cityCode, activityCode, activity,
          dischargeAgreement, effective, icpe, x, y, idStation, step)
    }
  }
}
