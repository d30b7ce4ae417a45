/*
 * Sums analysis results per qualitometre, operation and start date for the analyses a
 * QualityFilter selects, using Anorm. getSumAnalysis borrows a pooled connection and hands it to
 * getSumAnalysisWC, which callers already holding a connection or transaction can call directly.
 */
package fr.belrabex.daeau.catchment.anorms

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.catchment.itf.CatchmentAnalysisDao
import fr.belrabex.daeau.catchment.model.CatchmentSumAnalysis
import fr.belrabex.daeau.quality.chronicAnalysis.QualityFilter
import fr.belrabex.daeau.quality.utils.QualityFilterUtil
import javax.inject.Inject
import play.api.db.Database

class AnormCatchmentAnalysisDao  @Inject() (implicit database: Database) extends CatchmentAnalysisDao {
  override def getSumAnalysis(filter: QualityFilter): Seq[CatchmentSumAnalysis] = database.withConnection { implicit c =>
    getSumAnalysisWC(filter)
  }

  override def getSumAnalysisWC(filter: QualityFilter)(implicit c: Connection): Seq[CatchmentSumAnalysis] = {

    // The query groups by p.datedebut, so these fragments must bring in a table aliased p; the
    // where 1=1 lets the where fragment be appended as is, whether it is empty or not.
    val (wheres, joins, otherTables) = QualityFilterUtil.getAnalysisFilters(filter)

    // the filter fragments are SQL built by QualityFilterUtil and are inserted verbatim
    SQL"""
            select cha.codequalitometre, cha.codeoperation, p.datedebut, sum(cha.resultat) as resultat
            from chroniques_analyses cha #$otherTables
                left join qualitometres_points_operations qpo on qpo.codequalitometre = cha.codequalitometre and cha.codeoperation = qpo.codeoperation
                #$joins
            where 1=1 #$wheres
            group by cha.codequalitometre, cha.codeoperation, p.datedebut
        """.as(CatchmentSumAnalysis.parser.*)
  }
}
