/*
 * Declares reading and full replacement of an installation's reject points, each in a
 * self-connecting form and a WC form taking an implicit Connection; Guice binds it to the Anorm
 * implementation by default.
 */
package fr.belrabex.daeau.installation.links.STEP.rejectPoint

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormSTEPRejectPointDao])
trait STEPRejectPointDao {

  def getSTEPRejectPoints(idSTEP: Long): Seq[STEPRejectPoint]
  def getSTEPRejectPointsWC(idSTEP: Long)(implicit c: Connection): Seq[STEPRejectPoint]
  def updateSTEPRejectPoints(idSTEP: Long, STEPRejectPoints: Seq[STEPRejectPoint]): Int
  def updateSTEPRejectPointsWC(idStation: Long, STEPRejectPoints: Seq[STEPRejectPoint])(implicit c: Connection): Int

}
