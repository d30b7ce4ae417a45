/*
 * Tests the matrix reference DAO on an emptied agri_matrice_ref table: upserts, counts, lookups by
 * key and by each column, and deletes. A row's key is its first five fields and its value is the
 * last field.
 */
package fr.belrabex.daeau.territory.matrix

import fr.belrabex.TestInjector
import fr.belrabex.daeau.territory.matrix.itf.MatriceRefDao
import fr.belrabex.daeau.territory.matrix.model.MatriceRefData
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class MatriceRefDaoTest {
  private val dao = TestInjector.get(classOf[MatriceRefDao])

  @Test def matrixDataIsUpsertedReadAndDeleted(): Unit = {
    TestInjector.sql("delete from agri_matrice_ref")
    val a = MatriceRefData(1, "33", 1, 10, 100, Some(1.5))
    val b = MatriceRefData(1, "40", 2, 20, 200, None)
    val c = MatriceRefData(2, "33", 2, 10, 200, Some(3.0))
    // Each upsert returns the rows written: 1 here, 2 for the two-element batch.
    assertEquals(1, dao.insertOrUpdate(a))
    assertEquals(2, dao.insertOrUpdateMultiple(Seq(b, c)))
    assertEquals(3L, dao.getCount())

    // Same key: only the value changes.
    assertEquals(1, dao.insertOrUpdate(a.copy(value = Some(9.0))))
    assertEquals(3L, dao.getCount())
    // get takes the five key fields. Changing only the last one (999) finds nothing.
    assertEquals(Some(a.copy(value = Some(9.0))), dao.get(1, "33", 1, 10, 100))
    assertEquals(None, dao.get(1, "33", 1, 10, 999))
    // The order shown here, a then b then c, is what this check expects.
    assertEquals(Seq(a.copy(value = Some(9.0)), b, c), dao.getAll())

    assertEquals(Set(a.cultureId), dao.getByCulture(1).map(_.cultureId).toSet)
    // a and b both have culture 1, so the lookup by culture returns two rows.
    assertEquals(2, dao.getByCulture(1).size)
    assertEquals(Set(1L, 2L), dao.getByDepartment("33").map(_.cultureId).toSet)
    // Both b and c have succession 2. They are sorted by culture because the DAO's order is not
    // checked.
    assertEquals(Seq(b, c), dao.getBySuccession(2).sortBy(_.cultureId))
    assertEquals(Seq(b), dao.getByDriveMode(20))
    assertEquals(Seq(b, c), dao.getByIndicator(200).sortBy(_.cultureId))

    assertEquals(1, dao.delete(c))
    // c was already deleted, so only a and b count. Rows that are absent add nothing.
    assertEquals(2, dao.deleteMultiple(Seq(a, b, c)))
    assertEquals(0L, dao.getCount())
  }
}
