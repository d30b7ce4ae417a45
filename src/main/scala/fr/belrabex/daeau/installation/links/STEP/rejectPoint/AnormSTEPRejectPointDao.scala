/*
 * Reads and replaces the reject points stored for one installation in INST_STEP_POINTS_REJETS,
 * using Anorm on a Play Database. Each method without the WC suffix opens its own connection and
 * delegates to its WC twin. The WC twin runs on a caller-supplied implicit connection, so several
 * calls can share one. Replacement deletes every row for the installation, then inserts the given
 * points one at a time.
 */
package fr.belrabex.daeau.installation.links.STEP.rejectPoint

import java.sql.Connection
import javax.inject.Inject

import anorm._
import play.api.db.Database

class AnormSTEPRejectPointDao @Inject()(implicit database: Database) extends STEPRejectPointDao {

  override def getSTEPRejectPoints(idSTEP: Long): Seq[STEPRejectPoint] = database.withConnection { implicit c =>
    getSTEPRejectPointsWC(idSTEP)
  }

  override def getSTEPRejectPointsWC(idSTEP: Long)(implicit c: Connection): Seq[STEPRejectPoint] = {
    // Rows are matched on codeinstallation, and the companion's parser turns each into a
    // STEPRejectPoint; no match gives an empty Seq.
    SQL"SELECT * FROM INST_STEP_POINTS_REJETS WHERE codeinstallation = $idSTEP"
      .as(STEPRejectPoint.parser.*)
  }

  override def updateSTEPRejectPoints(idSTEP: Long, STEPRejectPoints: Seq[STEPRejectPoint]): Int = database.withConnection { implicit c =>
    updateSTEPRejectPointsWC(idSTEP, STEPRejectPoints)
  }

  override def updateSTEPRejectPointsWC(idSTEP: Long, STEPRejectPoints: Seq[STEPRejectPoint])(implicit c: Connection) : Int = {
    def insertSTEPRejectPoint(point: STEPRejectPoint): Int = {
      // The optional order dates are mapped through toDate, so a None is bound as SQL NULL.
      SQL"""INSERT INTO INST_STEP_POINTS_REJETS (
                      codeInstallation, codePoint, idPoint, nomMilieu, commentaires, x, y, typeProjection,
                      rejetPlus1500m, nomZoneSensible, sensibiliteAzote, dateArreteSensibiliteAzote,
                      sensibilitePhosphore, dateArreteSensibilitePhosphore, typemilieu
                )
                    VALUES (
                        $idSTEP,
                        ${point.idPoint},
                        ${point.pointCode},
                        ${point.envName},
                        ${point.comment},
                        ${point.x},
                        ${point.y},
                        ${point.projection},
                        ${point.rejectOver1500m},
                        ${point.sensitiveAreaName},
                        ${point.nitrogenSensitivity},
                        ${point.nitrogenSensitivityOrderDate.map(_.toDate)},
                        ${point.sensitivityPhosphorus},
                        ${point.sensitivityPhosphorusOrderDate.map(_.toDate)},
                        ${point.envType}
                    )""".executeUpdate()
    }

    // The result adds deleted and inserted row counts: replacing 2 old rows with 3 points returns
    // 2 + 3 = 5, and an empty Seq just clears the installation's rows.
    SQL"DELETE FROM INST_STEP_POINTS_REJETS WHERE codeinstallation = $idSTEP".executeUpdate() +
      STEPRejectPoints.map(insertSTEPRejectPoint).sum
  }
}
