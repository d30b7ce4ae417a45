/*
 * Declares lookups, creation and deletion of CmsTrad records by cms id, translation id and
 * language code. Every method has a WC twin taking an implicit Connection so it can run inside a
 * caller's connection, and Guice injects AnormCmsTradDao unless another binding is given.
 */
package fr.belrabex.daeau.cms.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.cms.anorms.AnormCmsTradDao
import fr.belrabex.daeau.cms.domain.CmsTrad

@ImplementedBy(classOf[AnormCmsTradDao])
trait CmsTradDao {
  def getAll(): Seq[CmsTrad]

  def getAllWC()(implicit c: Connection): Seq[CmsTrad]

  def getByCmsId(cmsId: Int): Seq[CmsTrad]

  def getByCmsIdWC(cmsId: Int)(implicit c: Connection): Seq[CmsTrad]

  def getByCmsIdTrad(cmsIdTrad: Int): Seq[CmsTrad]

  def getByCmsIdTradWC(cmsIdTrad: Int)(implicit c: Connection): Seq[CmsTrad]

  /**
   * The Option result is None when no record matches the cms id and language pair.
   */
  def getByCmsIdAndLang(cmsId: Int, codeLang: Int): Option[CmsTrad]

  def getByCmsIdAndLangWC(cmsId: Int, codeLang: Int)(implicit c: Connection): Option[CmsTrad]

  def create(cmsTrad: CmsTrad): Int

  def createWC(cmsTrad: CmsTrad)(implicit c: Connection): Int

  def deleteLinks(id: Int): Int

  def deleteLinksWC(id: Int)(implicit c: Connection): Int

  def deleteAllByCmsId(cmsId: Int): Int

  def deleteAllByCmsIdWC(cmsId: Int)(implicit c: Connection): Int
}
