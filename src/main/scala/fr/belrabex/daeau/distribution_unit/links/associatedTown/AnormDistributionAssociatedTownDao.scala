/*
 * Reads and rewrites the rows of aep_udi_communes that link a station (codeinstallation) to towns.
 * Methods without the WC suffix open their own transaction and delegate to their WC twin, which
 * uses the caller's implicit connection so several calls can share one transaction.
 */
package fr.belrabex.daeau.distribution_unit.links.associatedTown

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import play.api.db.Database

case class AnormDistributionAssociatedTownDao @Inject()(database: Database) extends DistributionAssociatedTownDao {

  override def getAssociatedTowns(idStation: Long): Seq[DistributionAssociatedTown] = {
    database.withTransaction{ implicit c =>
      getAssociatedTownsWC(idStation)
    }
  }

  override def getAssociatedTownsWC(idStation: Long)(implicit c: Connection): Seq[DistributionAssociatedTown] = {
    SQL"""SELECT * FROM aep_udi_communes where codeinstallation = $idStation"""
      .as(DistributionAssociatedTown.parser.*)
  }

  override def updateAssociatedTowns(idStation: Int, associatedTowns: Seq[DistributionAssociatedTown]): Int = {
    database.withTransaction{ implicit c =>
      updateAssociatedTownsWC(idStation, associatedTowns)
    }
  }

  override def updateAssociatedTownsWC(idStation: Int, associatedTowns: Seq[DistributionAssociatedTown])(implicit c: Connection): Int = {
    // Deleting first makes the given list replace all of the station's links, and the result
    // counts only inserted rows: three towns give 3, and an empty list leaves no links and returns
    // 0.
    SQL"""DELETE FROM aep_udi_communes WHERE codeinstallation = $idStation""".executeUpdate()

    associatedTowns.map { town =>
      SQL"""INSERT INTO aep_udi_communes VALUES ($idStation, ${town.city}, ${town.member}, ${town.servedPopulation})"""
        .executeUpdate()
    }.sum
  }

  // Inserts only the towns not yet linked to the station
  override def insertIfNotDefined(idStation: Int, associatedTowns: Seq[DistributionAssociatedTown])(implicit c: Connection): Unit = {
    associatedTowns.map { town =>
      // Only the station and city are checked, so a town that is already linked keeps its stored
      // member and population values.
      val exists = SQL"""select exists(select * from aep_udi_communes where codeinstallation = $idStation and codecommune = ${town.city})""".as(scalar[Boolean].single)
      if(!exists) {
        SQL"""INSERT INTO aep_udi_communes VALUES ($idStation, ${town.city}, ${town.member}, ${town.servedPopulation})""".executeUpdate()
      }
    }
  }
}
