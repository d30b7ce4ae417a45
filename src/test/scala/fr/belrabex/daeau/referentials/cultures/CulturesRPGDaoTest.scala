/*
 * Checks the RPG crop DAO's insert, read, update and delete on agri_cultures_rpg. Link rows are
 * seeded first in agri_lien_cultures_rpg, so the delete count can show those links removed along
 * with the crop.
 */
package fr.belrabex.daeau.referentials.cultures

import fr.belrabex.TestInjector
import fr.belrabex.daeau.referentials.cultures.itf.CulturesRPGDao
import fr.belrabex.daeau.referentials.cultures.model.CultureRPG
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class CulturesRPGDaoTest {
  private val dao = TestInjector.get(classOf[CulturesRPGDao])

  @Test def cropsAreInsertedReadUpdatedAndDeletedWithTheirLinks(): Unit = {
    TestInjector.sql("delete from agri_cultures_rpg", "delete from agri_lien_cultures_rpg",
      "insert into agri_lien_cultures_rpg values ('BTH', 1), ('BTH', 2), ('MIS', 3)")
    // insert returns the crop's code wrapped in Some. A crop without a label, like MIS, is stored
    // as well.
    assertEquals(Some("BTH"), dao.insert(CultureRPG("BTH", Some("Blé"))))
    assertEquals(Some("MIS"), dao.insert(CultureRPG("MIS", None)))
    assertEquals(Some(CultureRPG("BTH", Some("Blé"))), dao.get("BTH"))
    // An unknown code gives None rather than an exception.
    assertEquals(None, dao.get("XXX"))
    assertEquals(1, dao.update(CultureRPG("BTH", Some("Blé tendre"))))
    assertEquals(Set(CultureRPG("BTH", Some("Blé tendre")), CultureRPG("MIS", None)), dao.getAll().toSet)
    // The crop row plus its two links.
    assertEquals(3, dao.delete("BTH"))
    // MIS and its link are untouched by the delete of BTH.
    assertEquals(Seq("MIS"), dao.getAll().map(_.code))
  }
}
