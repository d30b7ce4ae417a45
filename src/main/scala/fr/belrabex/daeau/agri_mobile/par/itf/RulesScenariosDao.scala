/*
 * Declares the data-access contract for rule scenarios (list, create, update, delete), each
 * operation offered twice: once on its own and once as a WC variant using the caller's implicit
 * java.sql.Connection.
 */
package fr.belrabex.daeau.agri_mobile.par.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.agri_mobile.par.anorm.AnormRulesScenariosDao
import fr.belrabex.daeau.agri_mobile.par.domain.scenario.{RuleScenarios, RuleScenariosInput}

/**
 * Guice uses AnormRulesScenariosDao when no explicit binding for this trait is given.
 */
@ImplementedBy(classOf[AnormRulesScenariosDao])
trait RulesScenariosDao {

  def getAll(): Seq[RuleScenarios]

  /**
   * Runs on the implicit Connection in scope, so several calls can share one connection.
   */
  def getAllWC()(implicit c: Connection): Seq[RuleScenarios]

  /**
   * Creation takes a RuleScenariosInput and returns a Long, whereas update takes a full
   * RuleScenarios.
   */
  def createRuleScenarios(rule: RuleScenariosInput, updateLogin: String) : Long

  def createRuleScenariosWC(rule: RuleScenariosInput, updateLogin: String)(implicit c: Connection) : Long

  /**
   * Update takes the id apart from the RuleScenarios value. Delete, unlike the link DAOs, also
   * takes the login.
   */
  def updateRuleScenarios(id : Long, rule: RuleScenarios, updateLogin: String) : Int

  def updateRuleScenariosWC(id : Long, rule: RuleScenarios, updateLogin: String)(implicit c: Connection) : Int

  def deleteRuleScenarios(id: Long, updateLogin: String) : Int

  def deleteRuleScenariosWC(id: Long, updateLogin: String)(implicit c: Connection) : Int
}
