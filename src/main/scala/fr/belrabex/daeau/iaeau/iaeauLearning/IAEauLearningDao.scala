/*
 * Declares the learning data-access contract, which Guice binds to the Anorm implementation.
 * Methods ending in WC take the caller's implicit Connection so that several calls can share one
 * connection. The other methods get their own connection.
 */
package fr.belrabex.daeau.iaeau.iaeauLearning

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormIAEauLearningDao])
trait IAEauLearningDao {
  def getLearning(typeStation: Int, idStation: Int,
                  modelId: Int): Option[IAEauLearning]

  def getLearningWC(typeStation: Int, idStation: Int,
                    modelId: Int)(implicit c: Connection): Option[IAEauLearning]

  def deleteLearning(typeStation: Int, idStation: Int,
                     modelId: Int): Int

  def deleteLearningWC(typeStation: Int, idStation: Int,
                       modelId: Int)(implicit c: Connection): Int

  def createLearning(IAEauLearning: IAEauLearning): Int

  def updateLearning(IAEauLearning: IAEauLearning): Int
}
