/*
 * Checks that putThreshold joins a colour and a label with the separator "|!" and that
 * extractThreshold splits them back.
 */
package fr.belrabex.daeau.station

import fr.belrabex.daeau.station.mapSituation.MapSituationResult.{extractThreshold, putThreshold}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class MapSituationResultTest {
  @Test def thresholdStrings(): Unit = {
    assertEquals(Some("red|!Alerte"), putThreshold(Some("red"), Some("Alerte")))
    // A colour without a label gets the label Inconnu. A label alone is kept as plain text with no
    // separator.
    assertEquals(Some("red|!Inconnu"), putThreshold(Some("red"), None))
    assertEquals(Some("Alerte"), putThreshold(None, Some("Alerte")))
    assertEquals(None, putThreshold(None, None))
    assertEquals((Some("red"), Some("Alerte")), extractThreshold(Some("red|!Alerte")))
    assertEquals((Some("black"), Some("Alerte")), extractThreshold(Some("Alerte"))) // no colour: black
    assertEquals((None, None), extractThreshold(None))
  }
}
