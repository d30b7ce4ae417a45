/*
 * Declares how PAR records and their links are read, listed by login, created, updated and
 * deleted, how volumes per management unit are gathered from a set of surveys, and how scenario
 * data is computed. Methods ending in WC take the caller's implicit Connection, so several of them
 * can run in one transaction the caller opens.
 */
package fr.belrabex.daeau.agri_mobile.par.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.agri_mobile.par.anorm.AnormPARDao
import fr.belrabex.daeau.agri_mobile.par.domain.{PARInput, PARVolumeManagementUnit, PARWithLinks}
import fr.belrabex.daeau.agri_mobile.par.domain.scenario._
import fr.belrabex.daeau.referentials.cultures.model.CultureVentilation

@ImplementedBy(classOf[AnormPARDao])
trait PARDao {

  def getPAR(id: Long) : Option[PARWithLinks]

  def getPARs(login: String) : Seq[PARWithLinks]

  def createPAR(parInput: PARInput, updateLogin: String) : Long

  def updatePAR(id : Long, par: PARWithLinks, updateLogin: String) : Int

  def updatePARWC(id : Long, par: PARWithLinks, updateLogin: String)(implicit c: Connection) : Int

  def deletePAR(id: Long) : Int

  def deletePARWC(id: Long)(implicit c: Connection) : Int

  def getPARVolumesBySurveysWC(idSurveys: Seq[Long], allDeclarations: Boolean)(implicit c: Connection) : Seq[PARVolumeManagementUnit]

  /**
   * Every Option parameter defaults to None, so callers pass only the rules, PAR or culture
   * ventilations they already hold; the result pairs rule data with diff data.
   */
  def getDatasScenario(idScenario: Long, idPAR: Long, managementCode: Long, linkRulesScenario: Seq[LinkRuleScenario], rulesSkimmingOpt: Option[Seq[RuleScenarios]] = None, rulesArbitrationOpt: Option[Seq[RuleScenarios]] = None, parOpt: Option[PARWithLinks] = None, culturesVentilationsOpt: Option[Seq[CultureVentilation]] = None)(implicit c: Connection) : (Seq[ScenarioRuleData], Seq[ScenarioDiffData])
}
