/*
 * Contract for fetching a management unit by code on a caller-supplied connection, bound by Guice
 * to AnormManagementUnitsDao.
 */
package fr.belrabex.daeau.referentials.managementUnits.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.managementUnits.anorms.AnormManagementUnitsDao
import fr.belrabex.daeau.referentials.managementUnits.model.ManagementUnitInput

@ImplementedBy(classOf[AnormManagementUnitsDao])
trait ManagementUnitsDao {
  def getManagementUnitWC(code: Int)(implicit c: Connection): Option[ManagementUnitInput]
}
