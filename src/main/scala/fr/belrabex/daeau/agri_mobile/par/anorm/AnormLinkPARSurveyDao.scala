/*
 * Reads, replaces and deletes rows of agri_pars_enquetes, each row linking one PAR id to one
 * survey id. Every operation comes as a pair: the plain method borrows a connection from the
 * injected Database with withConnection and hands it to its WC twin. The WC twin takes an implicit
 * Connection, so a caller can run several calls on one connection it already holds.
 */
package fr.belrabex.daeau.agri_mobile.par.anorm

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlStringInterpolation
import fr.belrabex.daeau.agri_mobile.par.domain.LinkPARSurvey
import fr.belrabex.daeau.agri_mobile.par.itf.PARSurveyDao
import play.api.db.Database

class AnormLinkPARSurveyDao @Inject()(implicit database: Database) extends PARSurveyDao {
  override def getLinkPARSurveyByPAR(idPAR: Long): Seq[LinkPARSurvey] = database.withConnection { implicit c =>
    getLinkPARSurveyByPARWC(idPAR)
  }

  override def getLinkPARSurveyByPARWC(idPAR: Long)(implicit c: Connection): Seq[LinkPARSurvey] = {
    // The parser with * maps every matching row to a LinkPARSurvey and yields an empty Seq when
    // the PAR has no links.
    SQL"select * from agri_pars_enquetes where idpar = $idPAR".as(LinkPARSurvey.parser.*)
  }

  override def getLinkPARSurveyBySurvey(idSurvey: Long): Seq[LinkPARSurvey] = database.withConnection { implicit c =>
    getLinkPARSurveyBySurveyWC(idSurvey)
  }

  override def getLinkPARSurveyBySurveyWC(idSurvey: Long)(implicit c: Connection): Seq[LinkPARSurvey] = {
    SQL"select * from agri_pars_enquetes where idenquete = $idSurvey".as(LinkPARSurvey.parser.*)
  }

  override def updateLinkPARSurvey(idPAR: Long, links: Seq[LinkPARSurvey]): Int = database.withConnection { implicit c =>
    updateLinkPARSurveyWC(idPAR, links)
  }

  /**
   * Replaces the whole link set of the PAR: old rows go first, then one row is inserted per link.
   * The PAR id comes from the argument, so only idSurvey is read from each link. The result counts
   * inserts only, not deletions; for example, three links give 3 when each insert affects one row,
   * and an empty Seq clears the links and gives 0.
   */
  override def updateLinkPARSurveyWC(idPAR: Long, links: Seq[LinkPARSurvey])(implicit c: Connection): Int = {

    deleteLinkPARSurveyByPARWC(idPAR)

    links.map(l =>
      SQL"insert into agri_pars_enquetes (idpar, idenquete) values ($idPAR, ${l.idSurvey})".executeUpdate()
    ).sum
  }

  override def deleteLinkPARSurveyByPAR(idPAR: Long): Int = database.withConnection { implicit c =>
    deleteLinkPARSurveyByPARWC(idPAR)
  }

  override def deleteLinkPARSurveyByPARWC(idPAR: Long)(implicit c: Connection): Int = {
    SQL"delete from agri_pars_enquetes where idpar = $idPAR".executeUpdate()
  }

  override def deleteLinkPARSurveyBySurvey(idSurvey: Long): Int = database.withConnection { implicit c =>
    deleteLinkPARSurveyBySurveyWC(idSurvey)
  }

  override def deleteLinkPARSurveyBySurveyWC(idSurvey: Long)(implicit c: Connection): Int = {
    SQL"delete from agri_pars_enquetes where idenquete = $idSurvey".executeUpdate()
  }
}
