/*
 * Stores management unit restrictions in the aep_uge_restrictions table through Anorm, using an
 * injected Play Database. Reads parse every row with ManagementUnitRestriction.parser. Writes
 * delete the whole table and then insert the given rows in one transaction, so a thrown error also
 * rolls back the delete.
 */
package fr.belrabex.daeau.referentials.managementUnits.anorms

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.referentials.managementUnits.itf.ManagementUnitsRestrictionsDao
import fr.belrabex.daeau.referentials.managementUnits.model.ManagementUnitRestriction
import org.joda.time.DateTime
import play.api.db.Database

class AnormManagementUnitsRestrictionsDao @Inject()(implicit database: Database) extends ManagementUnitsRestrictionsDao {
    override def getAllManagementUnitsRestrictions(): Seq[ManagementUnitRestriction] = database.withTransaction {
        implicit c =>
            SQL"select * from aep_uge_restrictions".as(ManagementUnitRestriction.parser.*)
    }

    // Replaces all existing restrictions with the given ones
    override def updateManagementsUnitsRestrictions(managementsUnitsRestrictions: Seq[ManagementUnitRestriction]): Int = database.withTransaction {
        implicit c =>
            // The result adds the deleted and inserted row counts: replacing 3 old rows with 2 new
            // ones returns 5, not 2.
            SQL"delete from aep_uge_restrictions".executeUpdate() +
            managementsUnitsRestrictions.map {
                restriction => {
                    // A row without an updateDate gets the current time, converted to
                    // java.util.Date for the JDBC parameter.
                    SQL"""insert into aep_uge_restrictions(codeuge, idrestriction, commentaire, datemaj, loginmaj,
						  typeressource, frequencedesaisie, jourdesaisie)
                        values (
                            ${restriction.managementCode},
                            ${restriction.idRestriction},
                            ${restriction.exemption},
                            ${restriction.updateDate.getOrElse(DateTime.now).toDate},
                            ${restriction.updateLogin},
                            ${restriction.resourceType},
                            ${restriction.entryFrequency},
                            ${restriction.entryFrequencyDay}
                        )
               """.executeUpdate()
                }
            }.sum
    }
}
