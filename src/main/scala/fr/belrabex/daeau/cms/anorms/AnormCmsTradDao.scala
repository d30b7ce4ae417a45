/*
 * Reads, inserts and deletes rows of the cms_traduction table, which links a content item (idcms)
 * to a translated item (idcmstraduit) in a language (codelangue). Each public method opens its own
 * transaction through the injected Database and delegates to its WC twin. The WC twin runs on the
 * caller's implicit connection, so several WC calls can share one transaction.
 */
package fr.belrabex.daeau.cms.anorms

import fr.belrabex.daeau.cms.domain.CmsTrad
import fr.belrabex.daeau.cms.itf.CmsTradDao
import anorm._
import javax.inject.Inject

import play.api.db.Database

class AnormCmsTradDao @Inject()(database: Database) extends CmsTradDao {
  /**
   * The transaction commits when the block returns and rolls back if it throws.
   */
  override def getAll(): Seq[CmsTrad] = database.withTransaction { implicit c =>
    getAllWC()
  }
  override def getAllWC()(implicit c: java.sql.Connection): Seq[CmsTrad] = {
    SQL"select * from cms_traduction"
      .as(CmsTrad.parser.*)
  }

  override def getByCmsId(cmsId: Int): Seq[CmsTrad] = database.withTransaction { implicit c =>
    getByCmsIdWC(cmsId)
  }
  override def getByCmsIdWC(cmsId: Int)(implicit c: java.sql.Connection): Seq[CmsTrad] = {
    // The interpolated SQL binds cmsId as a parameter rather than splicing it into the text.
    SQL"select * from cms_traduction where idcms = $cmsId"
      .as(CmsTrad.parser.*)
  }
  override def getByCmsIdTrad(cmsIdTrad: Int): Seq[CmsTrad] = database.withTransaction { implicit c =>
    getByCmsIdTradWC(cmsIdTrad)
  }
  override def getByCmsIdTradWC (cmsIdTrad: Int)(implicit c: java.sql.Connection): Seq[CmsTrad] = {
    SQL"select * from cms_traduction where idcmstraduit = $cmsIdTrad"
      .as(CmsTrad.parser.*)
  }
  override def getByCmsIdAndLang(cmsId: Int, codeLang: Int): Option[CmsTrad] = database.withTransaction { implicit c =>
    getByCmsIdAndLangWC(cmsId, codeLang)
  }
  /**
   * singleOpt gives None for no match and fails if more than one row matches the pair.
   */
  override def getByCmsIdAndLangWC (cmsId: Int, codeLang: Int)(implicit c: java.sql.Connection): Option[CmsTrad] = {
    SQL"select * from cms_traduction where idcms = $cmsId and codelangue = $codeLang"
      .as(CmsTrad.parser.singleOpt)
  }

  override def create(cmsTrad: CmsTrad): Int = database.withTransaction { implicit c =>
    createWC(cmsTrad)
  }

  /**
   * Returns the affected row count (1 on success), not a generated key.
   */
  override def createWC (cmsTrad: CmsTrad)(implicit c: java.sql.Connection): Int = {
    SQL"""INSERT INTO cms_traduction (idcms, idcmstraduit, codelangue) values (
              ${cmsTrad.idCms},
              ${cmsTrad.idCmsTrad},
              ${cmsTrad.codeLanguage})
        """
      .executeUpdate()
  }

  override def deleteLinks(id: Int): Int = database.withTransaction { implicit c =>
    deleteLinksWC(id)
  }

  /**
   * Removes rows where id is the translated side, leaving rows where it is the source.
   */
  override def deleteLinksWC(id: Int)(implicit c: java.sql.Connection): Int = {
    SQL"DELETE from cms_traduction where idcmstraduit = $id"
      .executeUpdate()
  }

  override def deleteAllByCmsId(cmsId: Int): Int = database.withTransaction { implicit c =>
    deleteAllByCmsIdWC(cmsId)
  }

  override def deleteAllByCmsIdWC(cmsId: Int)(implicit c: java.sql.Connection): Int = {
    SQL"DELETE from cms_traduction where idcms = $cmsId"
      .executeUpdate()
  }
}
