/*
 * Holds one agri_pars row as a PAR value, read by column name through the companion's parser.
 */
package fr.belrabex.daeau.agri_mobile.par.domain

import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime

/**
 * year, periode and tanks are not optional, so a null annee, periode or retenues column makes the
 * parser fail instead of giving None.
 */
case class PAR(
  id: Long,
  name: Option[String],
  year: Int,
  statusCode: Option[Int],
  description: Option[String],
  tanks: Boolean,
  periode: Int,
  updateDate: Option[DateTime],
  updateLogin: Option[String],
  organism: Option[Long],
  onlyDeclarationsCompleted: Option[Boolean]
)

object PAR {
  // Columns of agri_pars, read by name
  val parser: RowParser[PAR] = {
    get[Long]("id") ~
    get[Option[String]]("nom") ~
    get[Int]("annee") ~
    get[Option[Int]]("codestatut") ~
    get[Option[String]]("description") ~
    get[Boolean]("retenues") ~
    get[Int]("periode") ~
    get[Option[DateTime]]("datemaj") ~
    get[Option[String]]("loginmaj") ~
    get[Option[Long]]("organisme") ~
    get[Option[Boolean]]("declarationscompletes") map {
      // The pattern must list the eleven values in the chain's order; name and description are
      // both Option[String], so swapping them would compile and silently mix values.
      case id ~ name ~ year ~ statusCode ~ description ~ tanks ~ periode ~ updateDate ~ updateLogin ~ organism ~ onlyDeclarationsCompleted =>
        PAR(id, name, year, statusCode, description, tanks, periode, updateDate, updateLogin, organism, onlyDeclarationsCompleted)
    }
  }
}
