package fr.belrabex.daeau.export.hydroportail

import java.sql.Connection

import com.google.inject.ImplementedBy
import org.joda.time.DateTime

/**
  * Manage the journal of synchronisation between Da'Eau and Hydroportail
  */
@ImplementedBy(classOf[AnormHydroportailJournalDao])
trait HydroportailJournalDao {

  /**
    * Update the journal for a specific station
    * @param oldestUpdate Date of the oldest update
    * @param id Station id
    * @param user User name
    * @param typeId Type id
    * @return journal
    */
  def updateJournal(oldestUpdate : DateTime, id : Int, user : String, comment : String, jobExecutionId : Option[Long], typeId: Int): (Int, DateTime)

  /**
    * Update the journal for a specific station
    * @param oldestUpdate Date of the oldest update
    * @param id Station id
    * @param user User name
    * @param c implicit connection
    * @param typeId Type id
    * @return journal
    */
  def updateJournalWC(oldestUpdate : DateTime, id : Int, user : String, comment : String, jobExecutionId : Option[Long], typeId: Int)(implicit c : Connection): (Int, DateTime)

  /**
    * Get the journal for all station
    * @param typeId Type id
    * @return journal
    */
  def getAll(typeId: Int): Seq[HydroportailJournal]

  /**
    * Send an export to the last update date for the specified station and parameter.
    * @param journal Hydroportail journal
    * @param id Station id
    * @param code Localstation code
    * @param typeId Type id
    * @param startDate Start date
    * @param endDate End date
    * @param user User name
    * @param jobExecutionId Job id
    * @param comment Comment
    */
  def sendExport(journal : Option[HydroportailJournal], id : Int, code : String, typeId: Int,
                 startDate : DateTime, endDate : DateTime, user : String, jobExecutionId : Long, comment : String) :(Long, String)
}
