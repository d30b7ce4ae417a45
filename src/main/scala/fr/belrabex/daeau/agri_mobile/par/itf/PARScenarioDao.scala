/*
 * Declares storage for PAR scenarios: fetching one with its links, listing plain scenarios of a
 * PAR, optionally narrowed to a management code, creating one or several, updating, and deleting
 * by id, by PAR or by management code. WC variants take the caller's implicit Connection so that
 * several calls can share one transaction, as when a PAR and its scenarios are changed together.
 */
package fr.belrabex.daeau.agri_mobile.par.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.agri_mobile.par.anorm.AnormPARScenarioDao
import fr.belrabex.daeau.agri_mobile.par.domain.scenario.{PARScenario, PARScenarioInput, PARScenarioWithLinks}

@ImplementedBy(classOf[AnormPARScenarioDao])
trait PARScenarioDao {

  def getScenario(id: Long) : Option[PARScenarioWithLinks]

  def getScenarioWC(id: Long)(implicit c: Connection) : Option[PARScenarioWithLinks]

  def getScenariosByPAR(idPAR: Long) : Seq[PARScenario]

  def getScenariosByPARWC(idPAR: Long)(implicit c: Connection) : Seq[PARScenario]

  /**
   * The UGE in the name is passed as managementCode, the same value used by deleteScenarioByUGE.
   */
  def getScenariosByPARAndUGE(idPAR: Long, managementCode: Long) : Seq[PARScenario]

  def getScenariosByPARAndUGEWC(idPAR: Long, managementCode: Long)(implicit c: Connection) : Seq[PARScenario]

  def createScenario(scenario: PARScenarioInput, updateLogin: String): Long

  def createScenarioWC(scenario: PARScenarioInput, updateLogin: String)(implicit c: Connection): Long

  /**
   * Has no WC variant, so through this trait a batch creation cannot join a transaction the caller
   * already holds.
   */
  def createScenarioMultiple(scenarios: Seq[PARScenarioInput], updateLogin: String): Seq[Long]

  def updateScenario(id: Long, scenario: PARScenarioWithLinks, updateLogin: String): Int

  def updateScenarioWC(id: Long, scenario: PARScenarioWithLinks, updateLogin: String)(implicit c: Connection): Int

  def deleteScenario(id: Long, user: String) : Int

  def deleteScenarioWC(id: Long, user: String)(implicit c: Connection) : Int

  def deleteScenarioByPAR(idPAR: Long) : Int

  def deleteScenarioByPARWC(idPAR: Long)(implicit c: Connection) : Int

  /**
   * Filters on the management code alone, so scenarios of every PAR with that code are affected.
   */
  def deleteScenarioByUGE(managementCode: Long) : Int

  def deleteScenarioByUGEWC(managementCode: Long)(implicit c: Connection) : Int
}
