/*
 * Reads and replaces the towns linked to an installation in inst_localisations. Each operation has
 * a WC form on the caller's connection; the plain read opens a pooled connection and the plain
 * write a transaction.
 */
package fr.belrabex.daeau.installation.anorms

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.installation.domain.InstallationLocation
import fr.belrabex.daeau.installation.itf.LocationInstLinkDao
import javax.inject.Inject
import play.api.db.Database

class AnormLocationInstLinkDao @Inject()(database: Database) extends LocationInstLinkDao {
  override def getLocations(instId: Int): Seq[InstallationLocation] = database.withConnection { implicit c =>
    getLocationsWC(instId)
  }

  override def getLocationsWC(instId: Int)(implicit c: Connection): Seq[InstallationLocation] = {
    SQL"SELECT codecommune FROM inst_localisations WHERE codeinstallation = $instId".as(InstallationLocation.parser.*)
  }

  /**
   * withTransaction keeps the delete and the inserts together, so a failed insert rolls back and
   * leaves the old locations in place.
   */
  override def setLocations(locations: Seq[InstallationLocation], instId: Int): Int = database.withTransaction { implicit c =>
    setLocationsWC(locations, instId)
  }

  // Replaces the installation's locations; returns the number of inserted rows
  override def setLocationsWC(locations: Seq[InstallationLocation], instId: Int)(implicit c: Connection): Int = {
    // The delete count is left out of the result; an empty locations list clears the installation
    // and returns 0.
    SQL"DELETE FROM inst_localisations WHERE codeinstallation = $instId".executeUpdate()
    locations.map(location =>
      SQL"INSERT INTO inst_localisations (codeinstallation, codecommune) VALUES ($instId, ${location.cityCode})".executeUpdate()
    ).sum
  }
}
