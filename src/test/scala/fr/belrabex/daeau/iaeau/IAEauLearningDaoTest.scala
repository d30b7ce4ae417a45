/*
 * Tests the IA-Eau learning DAO against an HTTP stub of the IA-Eau service, whose address reaches
 * the DAO through a system property. A learning is created, read by three keys, updated and
 * deleted, and deleting it also removes it on the service. When the service deletes nothing, the
 * DAO throws and the database row stays.
 */
package fr.belrabex.daeau.iaeau

import fr.belrabex.TestInjector
import fr.belrabex.daeau.iaeau.iaeauLearning.{IAEauLearning, IAEauLearningDao}
import fr.belrabex.stubs.IAEauHttpStub
import org.joda.time.DateTime
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class IAEauLearningDaoTest {
  private val dao = TestInjector.get(classOf[IAEauLearningDao])

  private def learning(id: String) =
    // Once created in the emptied table, each learning built here is looked up as (1, 42, 3).
    IAEauLearning(42, Some(1), Some("arima"), id, new DateTime(2000, 1, 1, 0, 0), None, Some("admin"), 5, Some("{}"), 3)

  // runs the test with the IA-Eau stand-in holding the given learnings, at the URL setting
  private def withIAEau(held: String*)(test: IAEauHttpStub => Unit): Unit = {
    TestInjector.sql("delete from iaeau_apprentissage")
    val stub = new IAEauHttpStub(held.toSet)
    // The property points the DAO's calls at this stub's address.
    System.setProperty(IAEauCallUtil.IAEAU_URL_PROPERTY, stub.baseUrl)
    // The stub is stopped even when an assertion fails.
    try test(stub) finally stub.stop()
  }

  @Test def learningIsCreatedReadUpdatedAndDeleted(): Unit = withIAEau("app-1", "app-9") { stub =>
    val before = DateTime.now.minusMinutes(1)
    assertEquals(1, dao.createLearning(learning("app-1")))
    val created = dao.getLearning(1, 42, 3).get
    assertEquals((0, Some("arima"), None), (created.statut, created.modele, created.dateFin)) // statut starts at 0
    assertTrue(created.dateDebut.isAfter(before)) // the start date is the insert time
    assertEquals(None, dao.getLearning(2, 42, 3))

    val end = new DateTime(2020, 6, 1, 12, 0)
    assertEquals(1, dao.updateLearning(created.copy(statut = 2, dateFin = Some(end))))
    val updated = dao.getLearning(1, 42, 3).get
    assertEquals((2, Some(end.getMillis)), (updated.statut, updated.dateFin.map(_.getMillis)))

    assertEquals(1, dao.deleteLearning(1, 42, 3))
    assertEquals(Set("app-9"), stub.learningIds) // deleted on the IA-Eau service too
    assertEquals(None, dao.getLearning(1, 42, 3))
    // Deleting a learning that no longer exists returns 0 and does not throw.
    assertEquals(0, dao.deleteLearning(1, 42, 3))
  }

  @Test def learningIsKeptWhenIAEauDeletesNothing(): Unit = withIAEau() { _ =>
    dao.createLearning(learning("app-2"))
    // The stub holds no learning, so the service deletes nothing, the DAO throws this message and
    // the row is kept.
    val refused = assertThrows(classOf[Exception], () => dao.deleteLearning(1, 42, 3))
    assertEquals("Impossible to delete IAEau learning : delete result = 0", refused.getMessage)
    assertTrue(dao.getLearning(1, 42, 3).isDefined)
  }
}
