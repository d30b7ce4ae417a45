/*
 * Checks the PAR event DAO on the evenements_agri_pars table. Events are numbered one after
 * another within their PAR, and reads by PAR also bring back the PAR -1 rows. Update replaces
 * events that carry a number and adds the rest, and deletes go by number or by whole PAR.
 */
package fr.belrabex.daeau.agri_mobile.par

import fr.belrabex.TestInjector
import fr.belrabex.daeau.agri_mobile.par.domain.PAREvent
import fr.belrabex.daeau.agri_mobile.par.itf.PAREventDao
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class PAREventDaoTest {
  private val dao = TestInjector.get(classOf[PAREventDao])

  @Test def eventsAreNumberedPerParReadUpdatedAndDeleted(): Unit = {
    TestInjector.sql("delete from evenements_agri_pars")
    assertEquals(1, dao.insert(PAREvent(7, comment = Some("first"), eventType = Some("c")), "alice"))
    assertEquals(2, dao.insertMultiple(Seq(PAREvent(7, comment = Some("second")), PAREvent(-1, comment = Some("rule"))), "alice"))
    assertEquals(1, dao.insert(PAREvent(8), "alice"))
    assertEquals(4, dao.getAll().size)

    // getByPAR(7) also returns the PAR -1 rule, so it is filtered out; sorting by number then puts
    // "first" before "second".
    val ofPar7 = dao.getByPAR(7).filter(_.idPAR == 7).sortBy(_.number)
    val Seq(first, second) = ofPar7.map(_.number.get)
    assertEquals(first + 1, second)
    assertEquals((Seq(Some("first"), Some("second")), Some("alice")), (ofPar7.map(_.comment), ofPar7.head.updateLogin))
    // events of PAR -1 (rules) come with those of every PAR
    assertEquals(Set(7L, -1L), dao.getByPAR(7).map(_.idPAR).toSet)

    // an event with its number is replaced, one without is added
    assertEquals(2, dao.update(Seq(ofPar7.head.copy(comment = Some("edited")), PAREvent(7, comment = Some("third"))), "bob"))
    assertEquals(Seq(Some("edited"), Some("second"), Some("third")), dao.getByPAR(7).filter(_.idPAR == 7).sortBy(_.number).map(_.comment))

    assertEquals(1, dao.delete(7, second))
    // Once "second" is gone, PAR 7 still holds "edited" and "third", hence 2.
    assertEquals(2, dao.deleteByPAR(7))
    assertEquals(Set(-1L, 8L), dao.getAll().map(_.idPAR).toSet)
  }
}
