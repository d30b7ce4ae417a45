/*
 * Checks StationLinksRPC against a StationLinksService responder that the test builds from link
 * and level-stat rows. The responder is started before the calls and stopped in finally, so the
 * second test meets no responder at all.
 */
package fr.belrabex.daeau.station

import fr.belrabex.TestInjector
import fr.belrabex.daeau.station.rpc.{MinMaxLevelStat, ReferentialLinkName, StationLinksRPC}
import fr.belrabex.stubs.{StationLevelStat, StationLinksService, StationReferentialLink}
import fr.belrabex.stubs.StationLinksService.{AQUIFER, WATERMASS}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class StationLinksRPCTest {
  private val rpc = TestInjector.get(classOf[StationLinksRPC])

  @Test def linksAndLevelStatsComeFromTheStationService(): Unit = {
    val service = new StationLinksService(Seq(
      StationReferentialLink(1, "piezometry", WATERMASS, "FRHG001", Some("Craie du Vexin")),
      StationReferentialLink(2, "piezometry", AQUIFER, "A12", Some("Nappe de la craie")),
      StationReferentialLink(3, "piezometry", WATERMASS, "FRHG002", None),
      StationReferentialLink(1, "quality", WATERMASS, "FRHG003", None)),
      Seq(StationLevelStat(1, "piezometry", 4, Some(12.5), Some(18.0)), StationLevelStat(1, "piezometry", 5, Some(0), None)))
    service.start()
    try {
      // Only watermass links of the requested stations and station type come back. Station 3 is
      // not requested, and the quality link has another type.
      assertEquals(Seq(ReferentialLinkName(1, "FRHG001", Some("Craie du Vexin"))), rpc.getWatermassLinksWithNames(Seq(1, 2), "piezometry"))
      assertEquals(Seq(ReferentialLinkName(2, "A12", Some("Nappe de la craie"))), rpc.getAquiferLinksWithNames(Seq(1, 2), "piezometry"))
      // Only the stat for level code 4 is returned. The entry with code 5 is left out.
      assertEquals(Seq(MinMaxLevelStat(1, 4, Some(12.5), Some(18.0))), rpc.getLevelsMinMaxStats(Seq(1), "piezometry", 4))
    } finally service.stop()
  }

  @Test def failsWithoutResponder(): Unit =
    // With no responder running, the call fails with IllegalStateException.
    assertThrows(classOf[IllegalStateException], () => rpc.getWatermassLinksWithNames(Seq(1), "piezometry"))
}
