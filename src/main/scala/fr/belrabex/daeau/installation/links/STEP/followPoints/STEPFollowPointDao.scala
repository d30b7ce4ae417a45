/*
 * Contract for loading and replacing an installation's follow points by id, bound by Guice to
 * AnormSTEPFollowPointDao; WC methods use the caller's implicit Connection.
 */
package fr.belrabex.daeau.installation.links.STEP.followPoints

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormSTEPFollowPointDao])
trait STEPFollowPointDao {
  def getSTEPFollowPoints(idSTEP: Long): Seq[STEPFollowPoint]
  def getSTEPFollowPointsWC(idSTEP: Long)(implicit c: Connection): Seq[STEPFollowPoint]
  def updateSTEPFollowPoints(idSTEP: Long, STEPFollowPoints: Seq[STEPFollowPoint]): Int
  def updateSTEPFollowPointsWC(idStation: Long, STEPFollowPoints: Seq[STEPFollowPoint])(implicit c: Connection): Int
}
