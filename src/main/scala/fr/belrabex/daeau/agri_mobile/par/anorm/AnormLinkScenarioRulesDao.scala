/*
 * Keeps per-scenario rule settings in agri_par_scenarios_regles, where each row joins a scenario
 * id to a rule id with an active flag and parameters. Each plain method opens a connection with
 * withConnection and delegates to its WC twin, which runs on an implicit Connection the caller
 * supplies.
 */
package fr.belrabex.daeau.agri_mobile.par.anorm

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlStringInterpolation
import fr.belrabex.daeau.agri_mobile.par.domain.scenario.LinkRuleScenario
import fr.belrabex.daeau.agri_mobile.par.itf.LinkScenarioRulesDao
import play.api.db.Database

class AnormLinkScenarioRulesDao @Inject()(implicit database: Database) extends LinkScenarioRulesDao {
  override def getLinkScenarioRules(idScenario: Long): Seq[LinkRuleScenario] = database.withConnection { implicit c =>
		getLinkScenarioRulesWC(idScenario)
	}

	override def getLinkScenarioRulesWC(idScenario: Long)(implicit c: Connection): Seq[LinkRuleScenario] = {
		SQL"select * from agri_par_scenarios_regles where idscenario = $idScenario".as(LinkRuleScenario.parser.*)
  }

	override def updateLinkScenarioRules(idScenario: Long, links: Seq[LinkRuleScenario]): Int = database.withConnection { implicit c =>
		updateLinkScenarioRulesWC(idScenario, links)
  }

	/**
	 * Deletes all of the scenario's rows, then inserts each link under the given scenario id,
	 * keeping its idRule, active and parameters. The summed insert counts are returned, so two
	 * links give 2 when each insert affects one row, and an empty Seq leaves the scenario with no
	 * rules and gives 0.
	 */
	override def updateLinkScenarioRulesWC(idScenario: Long, links: Seq[LinkRuleScenario])(implicit c: Connection): Int = {
		deleteLinkScenarioRulesWC(idScenario)

		links.map{l =>
      SQL"""insert into agri_par_scenarios_regles (idscenario, idregle, active, parametres)
                 values (
                 $idScenario,
                 ${l.idRule},
                 ${l.active},
                 ${l.parameters}
             )""".executeUpdate()
    }.sum
  }

	override def deleteLinkScenarioRules(idScenario: Long): Int = database.withConnection { implicit c =>
		deleteLinkScenarioRulesWC(idScenario)
  }

	override def deleteLinkScenarioRulesWC(idScenario: Long)(implicit c: Connection): Int = {
		SQL"delete from agri_par_scenarios_regles where idscenario = $idScenario".executeUpdate()
  }

	override def deleteLinkScenarioRulesByRule(idRule: Long): Int = database.withConnection { implicit c =>
		deleteLinkScenarioRulesByRuleWC(idRule)
  }

	/**
	 * Filters on idregle instead of idscenario, so it removes the rule's rows from every scenario
	 * at once.
	 */
	override def deleteLinkScenarioRulesByRuleWC(idRule: Long)(implicit c: Connection): Int = {
		SQL"delete from agri_par_scenarios_regles where idregle = $idRule".executeUpdate()
  }
}
