/*
 * Anorm implementation that reads and rewrites the drought sector restrictions table through the
 * injected Play Database. Reads parse every row, and an update replaces the whole table contents
 * inside one transaction.
 */
package fr.belrabex.daeau.agri_mobile.referencial.restrictions

import javax.inject.Inject

import anorm._
import org.joda.time.DateTime
import play.api.db.Database

class AnormDroughtSectorRestrictionsDao @Inject() (implicit database: Database)
  extends DroughtSectorsRestrictionsDao {

  override def getAllDroughtSectorsRestrictions(): Seq[DroughtSectorRestriction] = {
    database.withTransaction { implicit c =>
      // parser.* accepts zero or more rows, so an empty table yields an empty Seq.
      SQL"""select * from agri_secteurs_secheresse_restrictions""".as(DroughtSectorRestriction.parser.*)
    }
  }

  override def updateDroughtSectorsRestrictions(droughtSectorsRestrictions: Seq[DroughtSectorRestriction]): Int = {
    database.withTransaction { implicit c =>
      // The delete is the left operand of +, so it runs before any insert; the result adds deleted
      // and inserted rows, e.g. 3 old rows and 2 new ones give 5. An empty input only empties the
      // table, and an insert that throws makes withTransaction roll back the delete as well.
      SQL"delete from agri_secteurs_secheresse_restrictions".executeUpdate() +
        droughtSectorsRestrictions.map {restriction =>
          SQL"""insert into agri_secteurs_secheresse_restrictions(codesecteur, idrestriction, commentaire, datemaj, loginmaj,
						  typeressource, frequencedesaisie, jourdesaisie)
                        values (
                            ${restriction.idSector},
                            ${restriction.idRestriction},
                            ${restriction.exemption},
                            ${restriction.updateDate.getOrElse(DateTime.now()).toDate},
                            ${restriction.updateLogin},
                            ${restriction.resourceType},
                            ${restriction.entryFrequency},
                            ${restriction.entryFrequencyDay}
                        )
               """.executeUpdate()
        }.sum
    }
  }
}
