/*
 * Declares the data-access contract for reading and replacing the locations linked to an
 * installation id, which Guice binds to AnormLocationInstLinkDao unless another binding is given.
 */
package fr.belrabex.daeau.installation.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.installation.anorms.AnormLocationInstLinkDao
import fr.belrabex.daeau.installation.domain.InstallationLocation

@ImplementedBy(classOf[AnormLocationInstLinkDao])
trait LocationInstLinkDao {
  def getLocations(instId: Int): Seq[InstallationLocation]
  /**
   * WC variants run on the implicit Connection the caller supplies, so several calls can share one
   * connection.
   */
  def getLocationsWC(instId: Int)(implicit c:Connection):  Seq[InstallationLocation]
  def setLocations(locations: Seq[InstallationLocation], instId: Int): Int
  def setLocationsWC(locations: Seq[InstallationLocation], instId: Int)(implicit c:Connection): Int
}
