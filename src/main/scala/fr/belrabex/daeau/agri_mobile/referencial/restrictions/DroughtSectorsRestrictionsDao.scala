/*
 * Contract for reading all drought sector restrictions and replacing them; Guice binds it to the
 * Anorm implementation by default.
 */
package fr.belrabex.daeau.agri_mobile.referencial.restrictions

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormDroughtSectorRestrictionsDao])
trait DroughtSectorsRestrictionsDao {
  def getAllDroughtSectorsRestrictions(): Seq[DroughtSectorRestriction]

  def updateDroughtSectorsRestrictions(droughtSectorsRestrictions: Seq[DroughtSectorRestriction]): Int
}
