/*
 * Loads and replaces a hydrometer's chart scale options in the hydro_echelles table through Anorm
 * on the injected Play Database. Reads map every row matching the hydrometer code through
 * HydrometerChartOptions.parser. Updates run in one transaction and swap rows keyed by code and
 * data type.
 */
package fr.belrabex.daeau.hydrometry.chartOptions

import javax.inject.Inject

import anorm._
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormHydrometerChartOptionsDao @Inject() (implicit logUtil: LogUtil, database: Database)
  extends HydrometerChartOptionsDao {

	/**
	 * Yields an empty Seq when no row matches the code.
	 */
	override def getOptions(hydrometerCode: String): Seq[HydrometerChartOptions] = {
		database.withConnection { implicit c =>
			SQL"""select codehydro, min_annee, max_annee, iterations_annee, grillex_annee, grilley_annee, type, afficherdata, debutstatistique, finstatistique from hydro_echelles where codehydro = $hydrometerCode"""
				.as(HydrometerChartOptions.parser.*)
		}
	}

	override def update(hydrometerCode: String, options: Seq[HydrometerChartOptions]): Int = {
		// An exception from any statement aborts the whole transaction, so no earlier replacement
		// stays committed.
		database.withTransaction { implicit c =>
			// Each option replaces the existing row for the same hydrometer and data type
			options.map(option => {
				// Options without a data type are all stored under "-1", so they replace one
				// another.
				val dataType = option.dataType.getOrElse("-1")

				SQL"delete from hydro_echelles where codehydro=$hydrometerCode and type=$dataType"
					.executeUpdate()


				// Only insert counts are summed, so two options return 2 whatever was deleted.
				SQL"""INSERT INTO hydro_echelles (codehydro, min_annee, max_annee, iterations_annee, grillex_annee, grilley_annee, type, afficherdata, debutstatistique, finstatistique)
            VALUES (
             $hydrometerCode,
             ${option.minYear},
             ${option.maxYear},
             ${option.intervalYear},
             ${option.displayXIntervalYear},
             ${option.displayYIntervalYear},
             $dataType,
             ${option.displayData},
             ${option.statsCalculationStartDate.map(_.toDate)},
             ${option.statsCalculationEndDate.map(_.toDate)}
            )"""
					.executeUpdate()
			}).sum
		}
	}
}
