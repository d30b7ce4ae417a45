/*
 * Reads, creates, updates and deletes rows of agri_pars_scenarios with Anorm, keeping each
 * scenario's rule links (via LinkScenarioRulesDao) and the PAR event log (via PAREventDao) in step
 * with the scenario row. Each operation comes as a pair: a public method that opens a transaction
 * on the injected Database, and a WC variant that runs on a caller's Connection so several calls
 * can share one transaction. Writes to scenarios, links and events all use the same connection, so
 * an exception in any of them rolls back everything the outer withTransaction started.
 */
package fr.belrabex.daeau.agri_mobile.par.anorm

import fr.belrabex.daeau.agri_mobile.par.domain.PAREvent
import fr.belrabex.daeau.agri_mobile.par.domain.scenario.{PARScenario, PARScenarioInput, PARScenarioWithLinks}
import fr.belrabex.daeau.agri_mobile.par.itf.{LinkScenarioRulesDao, PAREventDao, PARScenarioDao}
import anorm.{SqlParser, SqlStringInterpolation}
import play.api.db.Database
import org.joda.time.DateTime

import java.sql.Connection
import javax.inject.Inject

class AnormPARScenarioDao @Inject() (implicit database: Database, linkScenarioRulesDao: LinkScenarioRulesDao, parEventDao: PAREventDao)
  extends PARScenarioDao {

  override def getScenario(id : Long) : Option[PARScenarioWithLinks] = {
    database.withTransaction{ implicit c =>
      getScenarioWC(id)
    }
  }

  /**
   * Returns None when no row has this id, and singleOpt throws if several do. Links are fetched
   * only for a found scenario and are always wrapped in Some.
   */
  override def getScenarioWC(id : Long)(implicit c: Connection) : Option[PARScenarioWithLinks] = {
    val scenario = SQL"select * from agri_pars_scenarios where id = $id"
      .as(PARScenario.parser.singleOpt)
    if(scenario.isDefined)
      Some(new PARScenarioWithLinks(scenario.get, Some(linkScenarioRulesDao.getLinkScenarioRulesWC(id))))
    else
      None
  }

  override def getScenariosByPAR(idPAR : Long) : Seq[PARScenario] = {
    database.withTransaction{ implicit c =>
      getScenariosByPARWC(idPAR)
    }
  }

  override def getScenariosByPARWC(idPAR : Long)(implicit c: Connection) : Seq[PARScenario] = {
    SQL"select * from agri_pars_scenarios where idpar = $idPAR"
      .as(PARScenario.parser.*)
  }

  override def getScenariosByPARAndUGE(idPAR : Long, managementCode : Long) : Seq[PARScenario] = {
    database.withTransaction{ implicit c =>
      getScenariosByPARAndUGEWC(idPAR, managementCode)
    }
  }

  /**
   * Filters on both the PAR and codeuge, so only scenarios of one management unit inside that PAR
   * are returned.
   */
  override def getScenariosByPARAndUGEWC(idPAR : Long, managementCode : Long)(implicit c: Connection) : Seq[PARScenario] = {
    SQL"select * from agri_pars_scenarios where idpar = $idPAR and codeuge = $managementCode"
      .as(PARScenario.parser.*)
  }

  override def createScenario(scenario : PARScenarioInput, updateLogin: String) : Long = {
    database.withTransaction{ implicit c =>
      createScenarioWC(scenario, updateLogin)
    }
  }

  /**
   * Inserts the row stamped with the current time and updateLogin, then reads the generated key
   * from column "id"; single throws if no key comes back. The links are then written with None
   * treated as an empty list, and a "c" event is logged, all on c.
   */
  override def createScenarioWC(scenario : PARScenarioInput, updateLogin: String)(implicit c: Connection) : Long = {
    val id = SQL"""insert into agri_pars_scenarios (idpar, codeuge, nom, description, codestatut, datemaj, loginmaj)
           values(
             ${scenario.idPAR},
             ${scenario.managementCode},
             ${scenario.name},
             ${scenario.description},
             ${scenario.statusCode},
             ${DateTime.now().toDate},
             $updateLogin
        )""".executeInsert(SqlParser.long("id").single)

    linkScenarioRulesDao.updateLinkScenarioRulesWC(id, scenario.linkRules.getOrElse(Nil))
    parEventDao.insertWC(
      PAREvent(
        idPAR = scenario.idPAR,
        comment = Some("Création du scénario " + id + " (" + scenario.name + ") sur l'UG id " + scenario.managementCode),
        eventType = Some("c"), associateType = Some("scenario"), associateId = Some(id)
      ), updateLogin
    )
    id
  }

  /**
   * Every insert shares one transaction, so if one fails none are kept. Ids come back in input
   * order.
   */
  override def createScenarioMultiple(scenarios : Seq[PARScenarioInput], updateLogin: String) : Seq[Long] = {
    database.withTransaction{ implicit c =>
      scenarios.map(sc =>createScenarioWC(sc, updateLogin))
    }
  }

  override def updateScenario(id : Long, scenario : PARScenarioWithLinks, updateLogin: String) = {
    database.withTransaction{ implicit c =>
      updateScenarioWC(id, scenario, updateLogin)
    }
  }

  override def updateScenarioWC(id : Long, scenario : PARScenarioWithLinks, updateLogin: String)(implicit c: Connection) = {
    // A None status becomes -1 and skips the demotion. If the edited scenario is already at status
    // 1, it is demoted here too, but the final UPDATE restores it because it writes
    // scenario.statusCode.
    if(scenario.statusCode.getOrElse(-1) == 1) { // les scénarios au statut 1 de la même UG passent au statut 3
      SQL"""UPDATE agri_pars_scenarios SET codestatut = 3
                 WHERE idpar = ${scenario.idPAR} AND codeuge = ${scenario.managementCode} AND codestatut = 1"""
        .executeUpdate()
    }

    // The event is logged before the row update, so a failing update also discards the event.
    parEventDao.insertWC(
      PAREvent(
        idPAR = scenario.idPAR,
        comment = Some("Modification du scénario " + scenario.id + " (" + scenario.name + ") sur l'UG id " + scenario.managementCode),
        eventType = Some("u"), associateType = Some("scenario"), associateId = Some(id)
      ), updateLogin
    )

    // Returns the count of updated scenario rows (0 for an unknown id) plus whatever the link
    // update returns.
    SQL"""UPDATE agri_pars_scenarios SET
               nom = ${scenario.name},
               codestatut = ${scenario.statusCode},
               description = ${scenario.description},
               datemaj = ${DateTime.now().toDate},
               loginmaj = $updateLogin
            WHERE id = $id"""
      .executeUpdate() +
      linkScenarioRulesDao.updateLinkScenarioRulesWC(id, scenario.linkRules.getOrElse(Nil))
  }

  override def deleteScenario(id : Long, user: String) = {
    database.withTransaction{ implicit c =>
      deleteScenarioWC(id, user)
    }
  }

  /**
   * The row is read first with single, which throws for an unknown id before any event or deletion
   * happens. Its PAR, name and management code feed the "d" event. The result is the deleted row
   * count plus the deleted link count.
   */
  override def deleteScenarioWC(id : Long, user: String)(implicit c: Connection) = {
    val scenarioToDelete = SQL"select * from agri_pars_scenarios where id = $id"
      .as(PARScenario.parser.single)

    parEventDao.insertWC(
      PAREvent(
        idPAR = scenarioToDelete.idPAR,
        comment = Some("Suppression du scénario " + id + " (" + scenarioToDelete.name + ") sur l'UG id " + scenarioToDelete.managementCode),
        eventType = Some("d"), associateType = Some("scenario"), associateId = Some(id)
      ), user
    )

    SQL"DELETE from agri_pars_scenarios WHERE id = $id"
      .executeUpdate() + linkScenarioRulesDao.deleteLinkScenarioRulesWC(id)
  }

  override def deleteScenarioByPAR(idPAR: Long) = {
    database.withTransaction{ implicit c =>
      deleteScenarioByPARWC(idPAR)
    }
  }

  override def deleteScenarioByPARWC(idPAR: Long)(implicit c: Connection) = {
    // Links are removed per scenario before the rows themselves; with no scenarios the sum is 0.
    // The result adds the link and scenario counts.
    val scenariosToDelete = getScenariosByPARWC(idPAR)
    scenariosToDelete.map(sc => linkScenarioRulesDao.deleteLinkScenarioRulesWC(sc.id)).sum +
      SQL"DELETE from agri_pars_scenarios WHERE idPAR = $idPAR"
        .executeUpdate()
  }

  override def deleteScenarioByUGE(managementCode: Long) = {
    database.withTransaction{ implicit c =>
      deleteScenarioByUGEWC(managementCode)
    }
  }

  override def deleteScenarioByUGEWC(managementCode: Long)(implicit c: Connection) = {
    // Same as deletion by PAR, but covers every PAR that shares this management code, so the
    // scenarios are selected inline by codeuge alone.
    val scenariosToDelete = SQL"select * from agri_pars_scenarios where codeuge = $managementCode"
      .as(PARScenario.parser.*)
    scenariosToDelete.map(sc => linkScenarioRulesDao.deleteLinkScenarioRulesWC(sc.id)).sum +
      SQL"DELETE from agri_pars_scenarios WHERE codeuge = $managementCode"
        .executeUpdate()
  }
}
