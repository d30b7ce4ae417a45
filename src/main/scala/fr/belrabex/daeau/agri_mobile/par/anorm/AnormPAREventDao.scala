package fr.belrabex.daeau.agri_mobile.par.anorm

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.agri_mobile.par.domain.PAREvent
import fr.belrabex.daeau.agri_mobile.par.itf.PAREventDao
import org.joda.time.DateTime
import play.api.db.Database

class AnormPAREventDao @Inject() (implicit database: Database) extends PAREventDao {
    /**
    * Get all event
    *
     * @return Seq[PAREvent] Sequence of event
     */
    override def getAll(): Seq[PAREvent] = database.withConnection { implicit c =>
        getAllWC()
    }

    override def getAllWC()(implicit c: Connection): Seq[PAREvent] = {
        SQL"select * from evenements_agri_pars".as(PAREvent.parser.*)
    }

    /**
    * Get event of a PAR
    *
     * @param idPAR Id of the PAR
    * @return Seq[PAREvent] Sequence of event
    */
    override def getByPAR(idPAR: Long): Seq[PAREvent] = database.withConnection { implicit c =>
        getByPARWC(idPAR)
    }

    override  def getByPARWC(idPAR: Long)(implicit c: Connection): Seq[PAREvent] = {
        // Events stored with idpar -1 are returned for every PAR in addition to that PAR's own
        // events.
        SQL"select * from evenements_agri_pars where idpar=$idPAR or idpar = -1".as(PAREvent.parser.*)
    }

    /**
    * Insert new event
    *
     * @param event Datas of the event
    * @param user User login
    * @return Int Number of line impacted (Create)
    */
    override def insert(event: PAREvent, user: String): Int = database.withTransaction { implicit c =>
        insertWC(event, user)
    }

    /**
     * Numbers are per PAR: with events 1 to 4 under a PAR, the new row gets max 4 plus 1, so 5. A
     * missing event date is stored as the current time.
     */
    override def insertWC(event: PAREvent, user: String)(implicit c: Connection): Int = {
        // next event number for this PAR
        val newId = SQL"select coalesce(max(numero),0) from evenements_agri_pars where idpar = ${event.idPAR}".as(long("coalesce").single) + 1

        SQL"""INSERT INTO evenements_agri_pars(idpar, numero, dateevenement, commentaires,
                  type, typeassocie, idassocie, datecloture, datemaj, loginmaj, jobexecutionid)
                VALUES (
                    ${event.idPAR},
                    $newId,
                    ${event.eventDate.getOrElse(DateTime.now()).toDate},
                    ${event.comment},
                    ${event.eventType},
                    ${event.associateType},
                    ${event.associateId},
                    ${event.closeDate.map(_.toDate)},
                    ${DateTime.now().toDate},
                    $user,
                    ${event.jobexecutionid}
                )
            """.executeUpdate()
    }

    /**
    * Insert multiple events
    *
     * @param events Datas of the event
    * @param user User login
    * @return Int Number of line impacted
    */
    override def insertMultiple(events: Seq[PAREvent], user: String): Int = database.withTransaction { implicit c =>
        insertMultipleWC(events, user)
    }

    override def insertMultipleWC(events: Seq[PAREvent], user: String)(implicit c: Connection): Int = {
        // Inserts run in order on one connection, so each reads the max left by the one before it,
        // and events of one PAR get consecutive numbers.
        events.map { event: PAREvent => insertWC(event, user)}.sum
    }

    /**
    * Update event
    *
     * @param events Datas of the event
    * @param user User login
    * @return Int Number of ligne impacted
    */
    override def update(events: Seq[PAREvent], user: String): Int = database.withTransaction { implicit c =>
        updateWC(events, user)
    }

    /**
     * Each event is replaced by a delete and a reinsert. The sum counts only inserted rows, not
     * deleted ones.
     */
    override def updateWC(events: Seq[PAREvent], user: String)(implicit c: Connection): Int = {
        events.map { event =>
            // With no number, "numero = null" matches no row in SQL, so nothing is deleted and the
            // event is added as new.
            SQL"DELETE FROM evenements_agri_pars WHERE idpar = ${event.idPAR} and numero = ${event.number}".executeUpdate()
            // The number is read after the delete, so a deleted row's number is not counted in the
            // max.
            val newId = if(event.number.isEmpty)
                SQL"select coalesce(max(numero),0) from evenements_agri_pars where idpar = ${event.idPAR}".as(long("coalesce").single) + 1
            else
                event.number.get

            // Unlike insertWC, a missing event date stays null here.
            SQL"""INSERT INTO evenements_agri_pars(idpar, numero, dateevenement, commentaires,
              type, typeassocie, idassocie, datecloture, datemaj, loginmaj, jobexecutionid)
            VALUES (
                ${event.idPAR},
                $newId,
                ${event.eventDate.map(_.toDate)},
                ${event.comment},
                ${event.eventType},
                ${event.associateType},
                ${event.associateId},
                ${event.closeDate.map(_.toDate)},
                ${DateTime.now().toDate},
                $user,
                ${event.jobexecutionid}
            )
        """.executeUpdate()
        }.sum
    }

    /**
    * Delete event
    *
     * @param idPAR Id of the PAR
    * @param idEvent Id of the event
    * @return Int Number of ligne deleted
    */
    override def delete(idPAR: Long, idEvent: Long): Int = database.withTransaction { implicit c =>
        deleteWC(idPAR, idEvent)
    }

    override def deleteWC(idPAR: Long, idEvent: Long)(implicit c: Connection): Int = {
        // idEvent is matched against the per-PAR numero, not a global key.
        SQL"DELETE FROM evenements_agri_pars WHERE idpar = $idPAR and numero = $idEvent".executeUpdate()
    }

    /**
    * Delete event of a PAR
    *
     * @param idPAR Id of the PAR
    * @return Int Number of ligne deleted
    */
    override def deleteByPAR(idPAR: Long) : Int = database.withTransaction { implicit c =>
        deleteByPARWC(idPAR)
    }

    override def deleteByPARWC(idPAR: Long)(implicit c: Connection) : Int =
        SQL"DELETE FROM evenements_agri_pars WHERE idpar = $idPAR".executeUpdate()

}
