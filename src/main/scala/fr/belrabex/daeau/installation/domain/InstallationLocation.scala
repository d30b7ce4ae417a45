package fr.belrabex.daeau.installation.domain

import anorm.RowParser
import anorm.SqlParser._

/**
 * A town where an installation is located (table inst_localisations).
 */
case class InstallationLocation(cityCode: String)

object InstallationLocation {
  val parser: RowParser[InstallationLocation] = get[String]("codecommune") map (InstallationLocation(_))
}
