/*
 * Checks that an installation's city locations are replaced as a whole, through methods that open
 * their own connection and through the WC variants that use the caller's transaction. Other
 * installations keep their locations.
 */
package fr.belrabex.daeau.installation.anorms

import fr.belrabex.TestInjector
import fr.belrabex.daeau.installation.domain.InstallationLocation
import fr.belrabex.daeau.installation.itf.LocationInstLinkDao
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.db.Database

class LocationInstLinkDaoTest {
  private val dao = TestInjector.get(classOf[LocationInstLinkDao])

  @Test def locationsAreReplacedAndReadWithOrWithoutACallersConnection(): Unit = {
    TestInjector.sql("delete from inst_localisations", "insert into inst_localisations values (8, '29001'), (9, '29009')")
    // Two codes replace installation 8's single '29001', and the result counts only the 2 inserted
    // rows.
    assertEquals(2, dao.setLocations(Seq(InstallationLocation("29002"), InstallationLocation("29003")), 8))
    assertEquals(Seq("29002", "29003"), dao.getLocations(8).map(_.cityCode).sorted)

    TestInjector.get(classOf[Database]).withTransaction { implicit c =>
      assertEquals(1, dao.setLocationsWC(Seq(InstallationLocation("29004")), 8))
      assertEquals(Seq(InstallationLocation("29004")), dao.getLocationsWC(8))
    }
    // After the transaction ends, a new connection sees what the WC methods wrote.
    assertEquals(Seq(InstallationLocation("29004")), dao.getLocations(8))
    assertEquals(Seq(InstallationLocation("29009")), dao.getLocations(9))
  }
}
