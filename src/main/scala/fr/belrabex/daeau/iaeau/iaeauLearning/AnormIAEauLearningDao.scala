/*
 * Reads, creates, updates and deletes learning rows in the iaeau_apprentissage table through
 * Anorm, using the injected Database. Reads and deletes find rows by station type, station id and
 * model id, while updates find them by apprentissageId. getLearning and deleteLearning open a
 * connection and hand it to their WC variants, so callers that already hold a connection can use
 * those directly. Deleting calls IAEauCallUtil to remove the learning remotely before the local
 * row is removed.
 */
package fr.belrabex.daeau.iaeau.iaeauLearning

import java.sql.Connection
import javax.inject.Inject

import fr.belrabex.daeau.iaeau.IAEauCallUtil
import org.joda.time.DateTime
import play.api.db.Database
import anorm._

class AnormIAEauLearningDao @Inject()(database: Database, iaeauCallUtil: IAEauCallUtil) extends IAEauLearningDao {

  override def getLearning(typeStation: Int, idStation: Int,
                           modelId: Int): Option[IAEauLearning] =
    database.withConnection { implicit c =>
      getLearningWC(typeStation, idStation, modelId)
    }

  /**
    * Get an IAEau learning
    *
    * @param idStation Id of the station
    * @return            An IAEau learning
    */
  override def getLearningWC(typeStation: Int, idStation: Int,
                           modelId: Int)(implicit c: Connection): Option[IAEauLearning] = {
    // singleOpt gives None when no row matches and fails if more than one row matches the three
    // keys.
    SQL"""SELECT * FROM iaeau_apprentissage
              WHERE idstation=$idStation
              AND typestation=$typeStation
              and idmodele=$modelId
        """.as(IAEauLearning.parser.singleOpt)
  }

  /**
    * Delete an IAEau learning
    *
    * @param idStation Id of the station
    */
  override def deleteLearning(typeStation: Int, idStation: Int,
                              modelId: Int): Int =
    database.withConnection { implicit c =>
      deleteLearningWC(typeStation, idStation, modelId)
    }

  /**
    * Delete an IAEau learning
    *
    * @param idStation Id of the station
    */
  override def deleteLearningWC(typeStation: Int, idStation: Int,
                              modelId: Int)(implicit c: Connection): Int = {

    // The remote delete runs before the SQL DELETE, so a result below 1 throws and leaves the
    // local row in place. If no row is found, no remote call is made and the DELETE below returns
    // 0.
    getLearningWC(typeStation, idStation, modelId).foreach(learning => {
      val res = iaeauCallUtil.deleteIAEauLearning(learning.apprentissageId)
      if (res < 1) throw new Exception("Impossible to delete IAEau learning : delete result = 0")
    })

    SQL"""DELETE FROM iaeau_apprentissage
              WHERE idstation=$idStation
              AND typestation=$typeStation
              and idmodele=$modelId
        """.executeUpdate()
  }

  /**
    * Create an IAEau learning
    *
    * @param iaeauLearning Learning to create
    */
  override def createLearning(iaeauLearning: IAEauLearning): Int = database.withConnection { implicit c =>
    // The start date is always the current time and the status is always inserted as 0, whatever
    // the passed object holds. No end date is written.
    val date = new DateTime().toDate
    SQL"""INSERT INTO iaeau_apprentissage (idstation,typestation,modele,apprentissageid,datedebut,login,statut,parametres,idmodele) VALUES (
             ${iaeauLearning.idStation},
             ${iaeauLearning.typeStation},
             ${iaeauLearning.modele},
             ${iaeauLearning.apprentissageId},
             $date,
             ${iaeauLearning.login},
             0,
             ${iaeauLearning.parametres},
             ${iaeauLearning.modelId}
        )""".executeUpdate()
  }

  override def updateLearning(iaeauLearning: IAEauLearning): Int = database.withConnection { implicit c =>
    import iaeauLearning._

    val dateDebut = iaeauLearning.dateDebut.toDate
    // Typing the value as ParameterValue lets both branches bind, so an absent end date is written
    // as NULL.
    val dateFin: ParameterValue = iaeauLearning.dateFin match {
      case Some(d) => d.toDate
      case None => None
    }
    // Only apprentissageId selects the row. idmodele is never changed, so a learning keeps its
    // model.
    SQL"""UPDATE iaeau_apprentissage SET
              datedebut=$dateDebut,
              datefin=$dateFin,
              login=$login,
              statut=$statut,
              typestation=$typeStation,
              modele=$modele,
              parametres=$parametres,
              idstation=$idStation
            WHERE apprentissageid=$apprentissageId
        """.executeUpdate()
  }
}
