/*
 * Keeps, per station and data type, the oldest date that still has to be exported to Hydroportail,
 * plus a history of the exports sent. updateJournal and updateJournalWC record that date. getAll
 * lists the pending rows. sendExport numbers and logs one export, then clears the station's
 * pending row. The active flag is read once, when the singleton is built, and no journal writes
 * happen while it is false.
 */
package fr.belrabex.daeau.export.hydroportail

import fr.belrabex.daeau.administration.model.SieauParameters
import javax.inject.{Inject, Singleton}
import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime
import play.api.db.Database

import scala.util.Try

@Singleton
class AnormHydroportailJournalDao @Inject()(implicit database: Database) extends  HydroportailJournalDao {

  /**
   * Any failure, such as a missing table or a value that is neither true nor false in any letter
   * case, is caught by Try and becomes None instead of an exception.
   */
  val hydroportailIsActiveParam: Option[Boolean] = Try(database.withConnection { implicit c =>
    SQL"select * from parametres where identifiant='HYDROPORTAILisActive' and module='SIEAU'"
      .as(SieauParameters.parser.singleOpt)
      .flatMap(_.value.map(v => v.toBoolean))}
  ).toOption.flatten
  /**
   * A missing or unreadable parameter counts as active, so only an explicit false turns writes
   * off.
   */
  val hydroportailIsActive: Boolean =  hydroportailIsActiveParam.isEmpty || hydroportailIsActiveParam.contains(true)

  override def updateJournal(oldestUpdate: DateTime, id: Int, user: String, comment: String, jobExecutionId: Option[Long], typeId: Int): (Int, DateTime) = {
    database.withConnection { implicit c =>
      updateJournalWC(oldestUpdate, id, user, comment, jobExecutionId, typeId)
    }
  }

  /**
   * Returns (1, date) when a row was written and (0, date) when nothing changed, using the
   * caller's connection.
   */
  override def updateJournalWC(oldestUpdate: DateTime, id: Int, user: String, comment: String, jobExecutionId: Option[Long], typeId: Int)(implicit c:java.sql.Connection): (Int, DateTime) = {
    if(!hydroportailIsActive){
      (0, oldestUpdate)
    } else{
        val sql: SimpleSql[Row] =
          SQL"SELECT max(date_effet) FROM hydroportail_journalisation  WHERE codestation=$id and typeid = $typeId"
        sql.as(scalar[DateTime].singleOpt) match {
          case Some(previousDate) => {
            // The stored date only moves backwards: if the stored date is 1 March and the new one
            // is 5 March, it returns (0, 1 March); a new date of 20 February overwrites it and
            // returns (1, 20 February). Equal dates also update.
            if (previousDate.getMillis < oldestUpdate.getMillis)
              (0, previousDate)
            else {
              SQL"""UPDATE hydroportail_journalisation SET
                         date_effet=${oldestUpdate.toDate},
                         datemaj=${(new DateTime).toDate},
                         jobexecutionid=$jobExecutionId,
                         loginmaj=$user,
                         commentaire=$comment
                         WHERE codestation=$id and typeid = $typeId"""
                .executeUpdate()
              (1, oldestUpdate)
            }
          }
          // No journal row yet for this station and type, so one is created.
          case None => {
              SQL"""INSERT INTO hydroportail_journalisation (codestation, date_effet, datecreation, jobexecutionid, loginmaj, commentaire, typeid)
                      VALUES ($id, ${oldestUpdate.toDate}, ${new DateTime().toDate}, $jobExecutionId, $user, $comment, $typeId)"""
                .executeUpdate()
              (1, oldestUpdate)
            }
          }
    }
  }

  override def getAll(typeId: Int): Seq[HydroportailJournal] = {
    database.withConnection{ implicit c =>
      // Rows whose station has no hydro code are dropped by the null filter after the left join.
      SQL"""select hj.codestation, h.codehydro, hj.date_effet, hj.typeid from hydroportail_journalisation hj
             left join (select codestation, codehydro from stations_hydro) h on h.codestation = hj.codestation
              where typeid = $typeId and h.codehydro is not null
           """
        .as(HydroportailJournal.parser.*)
    }
  }

  override def sendExport(journal: Option[HydroportailJournal], id: Int, code: String, typeId: Int, startDate: DateTime, endDate: DateTime, user: String, jobExecutionId: Long, comment: String): (Long, String) = {
    database.withConnection{ implicit c =>
      // The next number is the highest stored one plus one, or 1 when the history is empty.
      val num = SQL"SELECT coalesce(max(num)+1, 1) FROM hydroportail_historique"
        .as(scalar[Double].single)

      val sendDate = new DateTime
      // For example, with num 7, code X and typeId 4 this gives HYDROPORTAIL_7_X_H_<send
      // time>_.xml; any other typeId uses Q.
      val fileName = s"HYDROPORTAIL_${num.toInt}_${code}_${if (typeId == 4) "H" else "Q"}_${sendDate.toString("ddMMYYYY-HHmmss")}_.xml"

      SQL"""INSERT INTO hydroportail_historique (codestation, num, date_debut, date_fin, date_envoi, login, jobexecutionid, datemaj, commentaire, nomfichier, typeid)
                      VALUES ($id, $num, ${startDate.toDate}, ${endDate.toDate}, ${sendDate.toDate}, $user, $jobExecutionId, ${new DateTime().toDate}, $comment, $fileName, $typeId)"""
        .executeUpdate()

      // The pending row is deleted only when the caller passed a journal, so the next change
      // starts a new one.
      if(journal.isDefined){
        SQL"""DELETE FROM hydroportail_journalisation where codestation = $id and typeid = $typeId""".executeUpdate()
      }

      (num.toLong, fileName)
    }
  }


}
