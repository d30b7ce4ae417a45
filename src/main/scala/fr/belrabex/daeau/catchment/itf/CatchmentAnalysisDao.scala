/*
 * Declares the catchment analysis-sum lookup, which Guice binds to the Anorm implementation by
 * default; the WC variant reuses the caller's connection, so it can run inside an outer
 * transaction.
 */
package fr.belrabex.daeau.catchment.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.catchment.anorms.AnormCatchmentAnalysisDao
import fr.belrabex.daeau.catchment.model.CatchmentSumAnalysis
import fr.belrabex.daeau.quality.chronicAnalysis.QualityFilter

@ImplementedBy(classOf[AnormCatchmentAnalysisDao])
trait CatchmentAnalysisDao {

  def getSumAnalysis(filter: QualityFilter): Seq[CatchmentSumAnalysis]
  def getSumAnalysisWC(filter: QualityFilter)(implicit c: Connection): Seq[CatchmentSumAnalysis]

}
