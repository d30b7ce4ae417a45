/*
 * Checks CMS translation links: each is created, then read in full, by source CMS, by translated
 * CMS or by CMS and language, and then deleted.
 */
package fr.belrabex.daeau.cms

import fr.belrabex.TestInjector
import fr.belrabex.daeau.cms.domain.CmsTrad
import fr.belrabex.daeau.cms.itf.CmsTradDao
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class CmsTradDaoTest {
  private val dao = TestInjector.get(classOf[CmsTradDao])

  @Test def translationLinksAreCreatedReadAndDeleted(): Unit = {
    TestInjector.sql("delete from cms_traduction")
    // The arguments are source CMS, translated CMS and language, as the reads by each of them
    // show.
    val (en, de, other) = (CmsTrad(10, 11, 2), CmsTrad(10, 12, 3), CmsTrad(20, 11, 2))
    Seq(en, de, other).foreach(trad => assertEquals(1, dao.create(trad)))

    assertEquals(Set(en, de, other), dao.getAll().toSet)
    assertEquals(Set(en, de), dao.getByCmsId(10).toSet)
    assertEquals(Set(en, other), dao.getByCmsIdTrad(11).toSet)
    assertEquals(Some(de), dao.getByCmsIdAndLang(10, 3))
    assertEquals(None, dao.getByCmsIdAndLang(10, 4))

    // Deleting by translated CMS 11 removes en and other, leaving de.
    assertEquals(2, dao.deleteLinks(11))
    assertEquals(Seq(de), dao.getAll())
    assertEquals(1, dao.deleteAllByCmsId(10))
    assertEquals(Nil, dao.getAll())
  }
}
