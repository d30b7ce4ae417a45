/*
 * Reads and rewrites an installation's follow points in INST_STEP_POINTS_SUIVI using Anorm. Each
 * method without WC borrows a connection from the injected Play Database and delegates to its WC
 * twin, which runs on the caller's implicit Connection.
 */
package fr.belrabex.daeau.installation.links.STEP.followPoints

import java.sql.Connection

import anorm._
import javax.inject.Inject
import play.api.db.Database

class AnormSTEPFollowPointDao @Inject() (implicit database: Database) extends STEPFollowPointDao {
  override def getSTEPFollowPoints(idSTEP: Long): Seq[STEPFollowPoint] = database.withConnection { implicit c =>
    getSTEPFollowPointsWC(idSTEP)
  }

  override def getSTEPFollowPointsWC(idSTEP: Long)(implicit c:Connection): Seq[STEPFollowPoint] = {
    // Each row is mapped by STEPFollowPoint.parser; no matching row gives an empty Seq.
    SQL"SELECT * FROM INST_STEP_POINTS_SUIVI WHERE codeinstallation = $idSTEP".as(STEPFollowPoint.parser.*)
  }

  override def updateSTEPFollowPoints(idSTEP: Long, STEPFollowPoints:  Seq[STEPFollowPoint]): Int = database.withConnection { implicit c =>
    updateSTEPFollowPointsWC(idSTEP, STEPFollowPoints)
  }

  // Replaces all follow points of the installation: deleted rows plus inserted rows
  override def updateSTEPFollowPointsWC(idSTEP: Long, STEPFollowPoints: Seq[STEPFollowPoint])(implicit c:Connection): Int = {
    // The delete runs before any insert, so with 3 old rows and 2 new points the result is 3 + 2 =
    // 5. An empty Seq only deletes.
    SQL"DELETE FROM INST_STEP_POINTS_SUIVI WHERE codeinstallation = $idSTEP".executeUpdate() + STEPFollowPoints.map {
      STEPPoint =>
        // The interpolated values are bound as statement parameters, not spliced into the SQL
        // text.
        SQL"""INSERT INTO INST_STEP_POINTS_SUIVI (
                      codeInstallation, codeSandre, codeinterne, commentaire, x, y, typeProjection
                )
                    VALUES (
                        $idSTEP,
                        ${STEPPoint.sandreCode},
                        ${STEPPoint.internalCode},
                        ${STEPPoint.comment},
                        ${STEPPoint.x},
                        ${STEPPoint.y},
                        ${STEPPoint.projection}
                    )""".executeUpdate()
    }.sum
  }
}
