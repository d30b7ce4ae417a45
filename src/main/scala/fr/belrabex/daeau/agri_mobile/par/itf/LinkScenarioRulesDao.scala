/*
 * Declares the store operations for scenario-to-rule links: read, replace and delete by scenario
 * id, or delete by rule id. Each WC form runs on the caller's implicit Connection, so it can share
 * a transaction with other WC calls.
 */
package fr.belrabex.daeau.agri_mobile.par.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.agri_mobile.par.anorm.AnormLinkScenarioRulesDao
import fr.belrabex.daeau.agri_mobile.par.domain.scenario.LinkRuleScenario

/**
 * Guice uses the Anorm class as the default implementation when no explicit binding for this trait
 * is given.
 */
@ImplementedBy(classOf[AnormLinkScenarioRulesDao])
trait LinkScenarioRulesDao {

  def getLinkScenarioRules(idScenario: Long) : Seq[LinkRuleScenario]

  def getLinkScenarioRulesWC(idScenario: Long)(implicit c: Connection) : Seq[LinkRuleScenario]

  def updateLinkScenarioRules(idScenario: Long, links: Seq[LinkRuleScenario]): Int

  def updateLinkScenarioRulesWC(idScenario: Long, links: Seq[LinkRuleScenario])(implicit c: Connection): Int

  def deleteLinkScenarioRules(idScenario: Long) : Int

  def deleteLinkScenarioRulesWC(idScenario: Long)(implicit c: Connection) : Int

  def deleteLinkScenarioRulesByRule(idRule: Long) : Int

  def deleteLinkScenarioRulesByRuleWC(idRule: Long)(implicit c: Connection) : Int
}
