/*
 * Checks that a unit's network links are replaced as a whole and read back with the code and name
 * of the linked installation. Links without an id get new ones.
 */
package fr.belrabex.daeau.distribution_unit.links.network

import fr.belrabex.TestInjector
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class DistributionNetworkDaoTest {
  private val dao = TestInjector.get(classOf[DistributionNetworkDao])

  @Test def networksAreReplacedAndReadWithTheirInstallation(): Unit = {
    TestInjector.sql("delete from aep_udi_reseaux", "delete from aep_installations where codeinstallation in (50, 51)",
      "insert into aep_installations (codeinstallation, identifiant, nom) values (50, 'RES50', 'North'), (51, 'RES51', 'South')",
      "insert into aep_udi_reseaux values (1, 1, 51)")
    val links = Seq(DistributionNetworkLink(Some(10), Some(1), Some(50), None, None),
      DistributionNetworkLink(Some(11), Some(1), Some(99), None, None)) // 99 is no installation
    assertEquals(2, dao.updateNetworks(1, links))
    // The link to 99 was written, as the count of 2 shows, but reading returns only links whose
    // installation exists; the old link to 51 is gone.
    assertEquals(Seq(DistributionNetworkLink(Some(10), Some(1), Some(50), Some("RES50"), Some("North"))), dao.getNetworks(1))
  }

  @Test def linksWithoutAnIdTakeFreshIds(): Unit = {
    TestInjector.sql("delete from aep_udi_reseaux", "delete from aep_installations where codeinstallation in (50, 51)",
      "insert into aep_installations (codeinstallation, identifiant, nom) values (50, 'RES50', 'North'), (51, 'RES51', 'South')",
      "insert into aep_udi_reseaux values (20, 2, 51)")
    assertEquals(2, dao.updateNetworks(1, Seq(50L, 51L).map(n => DistributionNetworkLink(None, Some(1), Some(n), None, None))))
    // Station 2 keeps its row with id 20, and the new links take 21 and 22.
    assertEquals(Seq(21L, 22L), dao.getNetworks(1).flatMap(_.id).sorted)
  }
}
