/*
 * Lets callers read and replace chart options per hydrometer; Guice binds the Anorm implementation
 * by default.
 */
package fr.belrabex.daeau.hydrometry.chartOptions

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormHydrometerChartOptionsDao])
trait HydrometerChartOptionsDao {
  def getOptions(hydrometerCode: String): Seq[HydrometerChartOptions]
  def update(hydrometerCode: String, options: Seq[HydrometerChartOptions]): Int
}
