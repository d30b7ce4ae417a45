/*
 * Stores rule scenarios in the agri_regles_scenarios table through Anorm, and logs a PAREvent
 * through parEventDao for each create, update and delete. Each operation has a plain form that
 * opens a transaction on the injected Database, and a WC form that runs on a Connection the caller
 * supplies, so that several calls can share one transaction.
 */
package fr.belrabex.daeau.agri_mobile.par.anorm

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.agri_mobile.par.domain.PAREvent
import fr.belrabex.daeau.agri_mobile.par.domain.scenario.{RuleScenarios, RuleScenariosInput}
import fr.belrabex.daeau.agri_mobile.par.itf.{PAREventDao, RulesScenariosDao}
import org.joda.time.DateTime
import play.api.db.Database

import java.sql.Connection

/**
 * The Database is used only by the plain methods. The WC methods rely on the caller's connection.
 */
class AnormRulesScenariosDao@Inject()(implicit database: Database, parEventDao: PAREventDao) extends RulesScenariosDao{

  override def getAll(): Seq[RuleScenarios] = database.withTransaction { implicit c =>
    getAllWC()(c)
  }

  override def getAllWC()(implicit c: Connection): Seq[RuleScenarios] = {
    // The query has no ORDER BY clause, so rows come back in database order. An empty table gives
    // an empty Seq.
    SQL"""select * from agri_regles_scenarios""".as(RuleScenarios.parser.*)
  }

  override def createRuleScenarios(rule: RuleScenariosInput, updateLogin: String): Long = database.withTransaction{ implicit c =>
    createRuleScenariosWC(rule, updateLogin)
  }

  override def createRuleScenariosWC(rule: RuleScenariosInput, updateLogin: String)(implicit c: Connection): Long = {
    // single requires exactly one generated key named id, so the insert fails if the driver
    // returns no such key. datemaj is stamped with the current time.
    val idRule = SQL"""insert into agri_regles_scenarios (typeregle, libelle, cause, consequences, description, loginmaj, datemaj, parametres)
           values(
             ${rule.ruleType},
             ${rule.label},
             ${rule.cause},
             ${rule.consequences},
             ${rule.description},
             $updateLogin,
             ${DateTime.now().toDate},
             ${rule.parameters}
        )""".executeInsert(long("id").single)
    // The event is logged after the insert, so its comment can include the new id.
    parEventDao.insertWC(PAREvent(-1L, comment =Some("Création de la règle " + idRule + " (" + rule.label + ")" ),
      eventType = Some("c"),associateType = Some("rule"),  associateId = Some(idRule)), user = updateLogin)
    idRule
  }

  override def updateRuleScenarios(id: Long, rule: RuleScenarios, updateLogin: String): Int = database.withTransaction{ implicit c =>
    updateRuleScenariosWC(id, rule, updateLogin)
  }

  override def updateRuleScenariosWC(id: Long, rule: RuleScenarios, updateLogin: String)(implicit c: Connection): Int = {
    // The event is logged before the UPDATE runs, so it is written even when no row matches id. In
    // that case the method returns 0.
    parEventDao.insertWC(PAREvent(-1L, comment =Some("Modification de la règle " + id + " (" + rule.label + ")" ),
      eventType = Some("u"),associateType = Some("rule"),  associateId = Some(id)), user = updateLogin)
    SQL"""UPDATE agri_regles_scenarios SET
               libelle = ${rule.label},
               typeregle = ${rule.ruleType},
               cause = ${rule.cause},
               consequences = ${rule.consequences},
               description = ${rule.description},
               parametres = ${rule.parameters},
               datemaj = ${DateTime.now().toDate},
               loginmaj = $updateLogin
            WHERE id = $id""".executeUpdate()
  }

  override def deleteRuleScenarios(id: Long, updateLogin: String): Int = database.withTransaction { implicit c =>
    deleteRuleScenariosWC(id, updateLogin)
  }

  override def deleteRuleScenariosWC(id: Long, updateLogin: String)(implicit c: Connection): Int = {
    // single throws if no row has this id, which aborts the call before the DELETE and before the
    // event is logged.
    val ruleName: String = SQL"SELECT libelle from agri_regles_scenarios where id = $id".as(scalar[String].single)
    // The result is the delete count plus the value returned by insertWC, not the deleted row
    // count alone.
    SQL"DELETE from agri_regles_scenarios WHERE id = $id".executeUpdate() +
      parEventDao.insertWC(PAREvent(-1L, comment =Some("Suppression de la règle " + id + " (" + ruleName + ")" ),
        eventType = Some("d"),associateType = Some("rule"),  associateId = Some(id)), user = updateLogin)
  }

}
