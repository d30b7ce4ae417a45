/*
 * Tests the RPG explorer DAO on an emptied agri_rpg_explorer table: single and batch upserts,
 * counts, filtered reads and deletes. anormDao is the injected instance, cast to reach members
 * that exist only on the implementation.
 */
package fr.belrabex.daeau.referentials.cultures

import fr.belrabex.TestInjector
import fr.belrabex.daeau.referentials.cultures.anorms.AnormRPGDao
import fr.belrabex.daeau.referentials.cultures.itf.RPGDao
import fr.belrabex.daeau.referentials.cultures.model.DataRPG
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class RPGDaoTest {
  private val dao = TestInjector.get(classOf[RPGDao])
  // insertOrUpdateMultiple and delete are members of the implementation only.
  private val anormDao = dao.asInstanceOf[AnormRPGDao]

  @Test def explorerDataIsUpsertedReadAndDeleted(): Unit = {
    TestInjector.sql("delete from agri_rpg_explorer")
    val a = DataRPG(1, 2020, "33", "BTH", 1, 10.0, Some("admin"), idRPG = Some(1))
    // b and c share every value except the year and the area, so both are stored as separate rows.
    val b = DataRPG(2, 2020, "40", "MIS", 2, 5.0, idRPG = Some(2))
    val c = DataRPG(2, 2021, "40", "MIS", 2, 7.0, idRPG = Some(2))
    assertEquals(1, dao.insertOrUpdate(a))
    // The batch upsert returns the number of rows written, one per element.
    assertEquals(2, anormDao.insertOrUpdateMultiple(Seq(b, c)))
    assertEquals(3L, dao.getCount())

    // Same five key columns: the existing row takes the new surface.
    assertEquals(1, dao.insertOrUpdate(a.copy(area = 12.0)))
    assertEquals(3L, dao.getCount())
    // The rows of 2020 come back ordered by explorer id, 1 then 2. The first row shows the new
    // area, 12.0.
    assertEquals(Seq((1L, 12.0), (2L, 5.0)), dao.getAll(2020).map(d => (d.idRPGExplorer, d.area)))
    // The copy kept a's update user, so it is still stored after the upsert.
    assertEquals(Some("admin"), dao.getAll(2020).head.usermaj)

    assertEquals(Seq(1L), dao.getByParcel(1).map(_.idRPGExplorer))
    assertEquals(Set(2020, 2021), dao.getByCultureRPG("MIS").map(_.year).toSet)
    assertEquals(Seq(2021), dao.getByYear(2021).map(_.year))
    assertEquals(Seq("BTH"), dao.getByDepartment("33").map(_.codeRPG))

    // delete matches the row from the given object's values. The second call finds nothing and
    // returns 0.
    assertEquals(1, anormDao.delete(b))
    assertEquals(0, anormDao.delete(b))
    assertEquals(2L, dao.getCount())
  }
}
