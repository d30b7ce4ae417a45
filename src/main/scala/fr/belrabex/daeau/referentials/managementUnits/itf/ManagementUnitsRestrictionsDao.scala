/*
 * Declares the contract for reading and wholly replacing management unit restrictions, with Guice
 * defaulting to the Anorm implementation.
 */
package fr.belrabex.daeau.referentials.managementUnits.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.managementUnits.anorms.AnormManagementUnitsRestrictionsDao
import fr.belrabex.daeau.referentials.managementUnits.model.ManagementUnitRestriction

/**
 * Guice uses this default only when no explicit binding for the trait is configured.
 */
@ImplementedBy(classOf[AnormManagementUnitsRestrictionsDao])
trait ManagementUnitsRestrictionsDao {

    def getAllManagementUnitsRestrictions(): Seq[ManagementUnitRestriction]

    def updateManagementsUnitsRestrictions(managementsUnitsRestrictions: Seq[ManagementUnitRestriction]): Int
}
