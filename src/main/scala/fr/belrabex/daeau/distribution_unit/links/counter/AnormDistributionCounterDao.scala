/*
 * Reads and replaces counter rows in aep_udi_compteurs, keyed by codeinstallation, through Anorm.
 * Each method without the WC suffix opens its own transaction and hands it to its WC twin. The WC
 * twin runs on a caller's implicit Connection, so several calls can share one transaction.
 */
package fr.belrabex.daeau.distribution_unit.links.counter

import java.sql.Connection
import javax.inject.Inject

import anorm._
import play.api.db.Database

class AnormDistributionCounterDao @Inject()(implicit database: Database) extends DistributionCounterDao {

  override def getCounters(idStation: Long): Seq[DistributionCounter] =
    database.withTransaction { implicit c =>
      getCountersWC(idStation)
    }

  override def getCountersWC(idStation: Long)(implicit c: Connection): Seq[DistributionCounter] =
    SQL"""SELECT * FROM aep_udi_compteurs where codeinstallation = $idStation""".
      as(DistributionCounter.parser *)


  override def updateCounters(idStation: Int, counters: Seq[DistributionCounter]): Int =
    database.withTransaction { implicit c =>
      updateCountersWC(idStation, counters)
    }

  /**
   * The station's rows are replaced rather than merged: all are deleted, then one row is inserted
   * per counter. The sum of inserted counts is returned, so three counters give 3, and an empty
   * sequence clears the station and gives 0.
   */
  override def updateCountersWC(idStation: Int, counters: Seq[DistributionCounter])(implicit c: Connection): Int = {
    SQL"""DELETE FROM aep_udi_compteurs WHERE codeinstallation = $idStation"""
      .executeUpdate()

    counters.map(counter =>
      SQL"""INSERT INTO aep_udi_compteurs(
                 codeinstallation, annee, codeproducteur, codereleve, resultat,
                 commentairereleves, job_execution_id, datemaj, login
                ) VALUES (
                    $idStation,
                    ${counter.year},
                    ${counter.productorCode},
                    ${counter.reportCode},
                    ${counter.result},
                    ${counter.reportComment},
                    ${counter.jobExecutionId},
                    ${counter.updateDate.map(_.toDate)},
                    ${counter.updateLogin}
                )"""
        .executeUpdate()
    ).sum
  }

  override def getCountersWC(idStations: Option[Seq[Long]])(implicit c: Connection): Seq[DistributionCounter] = idStations match {
    // An empty list returns Nil without querying the database, while None falls through to reading
    // every row.
    case Some(list) if list.isEmpty => Nil
    case Some(list) if list.nonEmpty =>
      SQL"""SELECT * FROM aep_udi_compteurs where codeinstallation in ($list)"""
        .as(DistributionCounter.parser *)
    case _ =>
      SQL"""SELECT * FROM aep_udi_compteurs""".as(DistributionCounter.parser *)
  }

}
