/*
 * Contract for loading and replacing a station's equipment list, which Guice binds to the Anorm
 * implementation unless another binding is given.
 */
package fr.belrabex.daeau.installation.links.elecmecEquipments

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormElecmecEquipmentsDao])
trait ElecmecEquipmentsDao {
  def getElecmecEquipments(idStation: Long): Seq[ElecmecEquipments]

  /**
   * WC methods run on the caller's Connection, so they join its open transaction.
   */
  def getElecmecEquipmentsWC(idStation: Long)(implicit c: Connection): Seq[ElecmecEquipments]

  def updateElecmecEquipments(idStation: Long, elecmecEquipments: Seq[ElecmecEquipments]): Int

  def updateElecmecEquipmentsWC(idStation: Long, elecmecEquipments: Seq[ElecmecEquipments])
                              (implicit c: Connection): Int
}
