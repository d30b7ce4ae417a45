/*
 * Reads and replaces a station's electromechanical equipment rows in inst_equipements_electro with
 * Anorm over Play's Database. Each operation has a WC variant that runs on an implicit Connection
 * the caller supplies. The plain variants open their own connection for reads or transaction for
 * updates, then delegate to the WC variant.
 */
package fr.belrabex.daeau.installation.links.elecmecEquipments

import java.sql.Connection
import javax.inject.Inject

import anorm._
import play.api.db.Database

class AnormElecmecEquipmentsDao @Inject() (implicit database: Database) extends ElecmecEquipmentsDao {
  override def getElecmecEquipments(idStation: Long): Seq[ElecmecEquipments] = {
    database.withConnection { implicit c => getElecmecEquipmentsWC(idStation) }
  }

  override def getElecmecEquipmentsWC(idStation: Long)(implicit c: Connection): Seq[ElecmecEquipments] = {
    // Each matching row goes through ElecmecEquipments.parser, and a station with no rows gives an
    // empty Seq.
    SQL"SELECT * FROM inst_equipements_electro WHERE codeinstallation = $idStation".as(ElecmecEquipments.parser.*)
  }

  override def updateElecmecEquipments(idStation: Long, elecmecEquipments: Seq[ElecmecEquipments]): Int = {
    // The transaction keeps the delete and the inserts together, so a failing insert rolls back
    // the delete too.
    database.withTransaction {implicit c => updateElecmecEquipmentsWC(idStation, elecmecEquipments)}
  }

  // Replaces all equipments of the station: deletes the existing rows, then inserts the given ones
  override def updateElecmecEquipmentsWC(idStation: Long, elecmecEquipments: Seq[ElecmecEquipments])
                                        (implicit c: Connection): Int = {
    // The result counts deleted rows plus inserted rows, so 3 old rows and 2 new ones return 5. An
    // empty Seq only clears the station.
    SQL"""DELETE FROM inst_equipements_electro WHERE codeinstallation = $idStation""".executeUpdate() +
    elecmecEquipments
      .map((elecmecEquipment: ElecmecEquipments) =>
        SQL"""INSERT INTO inst_equipements_electro (codeinstallation, numgroupe, nomgroupe, debitnominal, hmt, nbpompes, antibelier)
          VALUES (
             $idStation,
             ${elecmecEquipment.numGroup},
             ${elecmecEquipment.nameGroup},
             ${elecmecEquipment.nominalFlow},
             ${elecmecEquipment.hmt},
             ${elecmecEquipment.numberPumps},
             ${elecmecEquipment.waterHammer}
           )""".executeUpdate()
      ).sum
  }

}
