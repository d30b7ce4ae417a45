/*
 * Declares storage for PAR events: listing all of them or those of one PAR, inserting one or many
 * under the acting user, updating a batch, and deleting a single event by PAR and event id or
 * every event of a PAR. Each operation has a WC twin that takes an implicit Connection for use
 * inside a transaction the caller owns.
 */
package fr.belrabex.daeau.agri_mobile.par.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.agri_mobile.par.anorm.AnormPAREventDao
import fr.belrabex.daeau.agri_mobile.par.domain.PAREvent

@ImplementedBy(classOf[AnormPAREventDao])
trait PAREventDao {

  def getAll() : Seq[PAREvent]

  def getAllWC()(implicit c: Connection) : Seq[PAREvent]

  def getByPAR(idPAR: Long) : Seq[PAREvent]

  def getByPARWC(idPAR: Long)(implicit c: Connection) : Seq[PAREvent]

  def insert(parEvent: PAREvent, user: String) : Int

  def insertWC(parEvent: PAREvent, user: String)(implicit c: Connection) : Int

  def insertMultiple(parEvents: Seq[PAREvent], user: String) : Int

  def insertMultipleWC(parEvents: Seq[PAREvent], user: String)(implicit c: Connection) : Int

  def update(parEvents : Seq[PAREvent], user: String) : Int

  def updateWC(parEvents : Seq[PAREvent], user: String)(implicit c: Connection) : Int

  def delete(idPAR: Long, idEvent: Long) : Int

  def deleteWC(idPAR: Long, idEvent: Long)(implicit c: Connection) : Int

  def deleteByPAR(idPAR: Long) : Int

  def deleteByPARWC(idPAR: Long)(implicit c: Connection) : Int
}
