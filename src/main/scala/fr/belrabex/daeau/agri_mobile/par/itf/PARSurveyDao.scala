/*
 * Declares storage for the links between PARs and surveys: they are read from either side, by PAR
 * id or by survey id, replaced as a whole for one PAR, or deleted by PAR or by survey. The WC form
 * of each method runs on the caller's implicit Connection.
 */
package fr.belrabex.daeau.agri_mobile.par.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.agri_mobile.par.anorm.AnormLinkPARSurveyDao
import fr.belrabex.daeau.agri_mobile.par.domain.LinkPARSurvey

@ImplementedBy(classOf[AnormLinkPARSurveyDao])
trait PARSurveyDao {

  def getLinkPARSurveyByPAR(idPAR: Long): Seq[LinkPARSurvey]

  def getLinkPARSurveyByPARWC(idPAR: Long)(implicit c: Connection) : Seq[LinkPARSurvey]

  def getLinkPARSurveyBySurvey(idSurvey: Long) : Seq[LinkPARSurvey]

  def getLinkPARSurveyBySurveyWC(idSurvey: Long)(implicit c: Connection) : Seq[LinkPARSurvey]

  def updateLinkPARSurvey(idPAR: Long, links: Seq[LinkPARSurvey]): Int

  def updateLinkPARSurveyWC(idPAR: Long, links: Seq[LinkPARSurvey])(implicit c: Connection): Int

  def deleteLinkPARSurveyByPAR(idPAR: Long) : Int

  def deleteLinkPARSurveyByPARWC(idPAR: Long)(implicit c: Connection) : Int

  def deleteLinkPARSurveyBySurvey(idSurvey: Long) : Int

  def deleteLinkPARSurveyBySurveyWC(idSurvey: Long)(implicit c: Connection) : Int
}
