/*
 * Binds rows of agri_cultures_ventilations to CultureVentilation and gives the type a JSON format.
 * The parser reads the columns in declaration order: idculture, annee, statut, secteurclimatique,
 * codeuge, mois01 to mois12, besoin, besoinirrigation. The pattern then unpacks them into the
 * constructor in that same order. Adding a column therefore means touching the case class, the
 * parser chain and the pattern.
 */
package fr.belrabex.daeau.referentials.cultures.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import play.api.libs.json.Format

/**
 * How a crop's water requirement is spread over the months, for a year and optionally a climate
 * sector or a management unit (row of agri_cultures_ventilations). month01..month12 are the
 * percentages of each month; requirement is the requirement per unit of surface and
 * irrigationNeed, when set, the irrigation need per unit of surface.
 */
case class CultureVentilation(cultureId: Long,
                              year: Int,
                              status: Option[Int],
                              climateSector: Option[Int],
                              managementCode: Option[Long],
                              month01: Option[Double],
                              month02: Option[Double],
                              month03: Option[Double],
                              month04: Option[Double],
                              month05: Option[Double],
                              month06: Option[Double],
                              month07: Option[Double],
                              month08: Option[Double],
                              month09: Option[Double],
                              month10: Option[Double],
                              month11: Option[Double],
                              month12: Option[Double],
                              requirement: Option[Double],
                              irrigationNeed: Option[Double])

object CultureVentilation {
  implicit val format: Format[CultureVentilation] = Jsonx.formatCaseClass[CultureVentilation]

  val parser: RowParser[CultureVentilation] = {
    // idculture and annee are required: a null in either one fails the row. Every other column
    // gives None when null. For example, the test row for crop 7 in 2024 sets only mois06 to
    // mois09 to 10 and besoin to 1000. For that row, the other eight months, secteurclimatique,
    // codeuge and besoinirrigation come back None.
    get[Long]("idculture") ~
      get[Int]("annee") ~
      get[Option[Int]]("statut") ~
      get[Option[Int]]("secteurclimatique") ~
      get[Option[Long]]("codeuge") ~
      get[Option[Double]]("mois01") ~
      get[Option[Double]]("mois02") ~
      get[Option[Double]]("mois03") ~
      get[Option[Double]]("mois04") ~
      get[Option[Double]]("mois05") ~
      get[Option[Double]]("mois06") ~
      get[Option[Double]]("mois07") ~
      get[Option[Double]]("mois08") ~
      get[Option[Double]]("mois09") ~
      get[Option[Double]]("mois10") ~
      get[Option[Double]]("mois11") ~
      get[Option[Double]]("mois12") ~
      get[Option[Double]]("besoin") ~
      get[Option[Double]]("besoinirrigation") map {
      // Nineteen values are matched by position. Swapping two months here would still compile,
      // since they share a type, but it would put percentages in the wrong month.
      case cultureId ~ year ~ status ~ climateSector ~ managementCode ~ month01 ~ month02 ~ month03 ~ month04 ~
        month05 ~ month06 ~ month07 ~ month08 ~ month09 ~ month10 ~ month11 ~ month12 ~ requirement ~ irrigationNeed =>
        CultureVentilation(cultureId, year, status, climateSector, managementCode, month01, month02, month03, month04,
          month05, month06, month07, month08, month09, month10, month11, month12, requirement, irrigationNeed)
    }
  }
}
