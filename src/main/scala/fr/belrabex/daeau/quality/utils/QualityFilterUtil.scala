package fr.belrabex.daeau.quality.utils

import fr.belrabex.daeau.quality.chronicAnalysis.QualityFilter
import fr.belrabex.utils.DateUtil

/**
 * SQL fragments for a query on chroniques_analyses cha that also left joins
 * qualitometres_points_operations qpo (as AnormCatchmentAnalysisDao does).
 */
object QualityFilterUtil {

  private def ints(values: Seq[Int]): String = values.mkString(", ")

  // string values become SQL literals, their quotes doubled
  private def strings(values: Seq[String]): String = values.map(v => "'" + v.replace("'", "''") + "'").mkString(", ")

  /**
   * Returns (wheres, joins, otherTables):
   *  - wheres: "" or " and ..." conditions, one per filter field that is set; an empty list adds nothing.
   *    Applied: stations, operations, samples, parameters, units, fraction, laboratories, producers,
   *    excludedProducers, samplers, campaign, startDate, endDate, analysisId, support, method, status,
   *    qualification, jobExecutionId, jobId (the analyses of that job's executions) and point. The other
   *    fields, the display modes and the colours are not applied;
   *  - joins: always the sample p (prelevements, which holds the sampling date datedebut) of each analysis;
   *  - otherTables: "" (no filter field needs another table before the qpo join).
   * Values are written into the SQL (as MeasureUtils does): numbers as is, dates through DateUtil.getPostgreDate,
   * strings quoted.
   */
  def getAnalysisFilters(filter: QualityFilter): (String, String, String) = {
    val wheres = Seq(
      filter.stations.filter(_.nonEmpty).map(s => s" and cha.codequalitometre in (${ints(s)})"),
      filter.operations.filter(_.nonEmpty).map(o => s" and cha.codeoperation in (${ints(o)})"),
      filter.samples.filter(_.nonEmpty).map(s => s" and cha.codeprelevement in (${ints(s)})"),
      filter.parameters.filter(_.nonEmpty).map(p => s" and cha.codeparametre in (${strings(p)})"),
      filter.units.filter(_.nonEmpty).map(u => s" and cha.codeunite in (${strings(u)})"),
      filter.fraction.map(f => s" and cha.codefraction = ${strings(Seq(f))}"),
      filter.laboratories.filter(_.nonEmpty).map(l => s" and cha.codelabo in (${ints(l)})"),
      filter.producers.filter(_.nonEmpty).map(p => s" and qpo.codeproducteur in (${ints(p)})"),
      filter.excludedProducers.filter(_.nonEmpty)
        .map(p => s" and (qpo.codeproducteur is null or qpo.codeproducteur not in (${ints(p)}))"),
      filter.samplers.filter(_.nonEmpty).map(s => s" and qpo.codepreleveur in (${ints(s)})"),
      filter.campaign.map(c => s" and qpo.codecampagne = $c"),
      filter.startDate.map(d => " and p.datedebut >= " + DateUtil.getPostgreDate(d)),
      filter.endDate.map(d => " and p.datedebut <= " + DateUtil.getPostgreDate(d)),
      filter.analysisId.map(a => s" and cha.numanalyse = $a"),
      filter.support.map(s => s" and cha.codesupport = ${strings(Seq(s))}"),
      filter.method.map(m => s" and cha.codemethode = ${strings(Seq(m))}"),
      filter.status.map(s => s" and cha.statut = ${strings(Seq(s))}"),
      filter.qualification.map(q => s" and cha.qualification = ${strings(Seq(q))}"),
      filter.jobExecutionId.map(j => s" and cha.jobexecutionid = $j"),
      filter.jobId.map(j => s" and cha.jobexecutionid in (select id from jobs_execution where job_id = $j)"),
      filter.point.map(p => s" and qpo.codepoint = ${strings(Seq(p))}")
    ).flatten.mkString

    val joins = " left join prelevements p on p.codequalitometre = cha.codequalitometre and p.numprelevement = cha.codeprelevement"

    (wheres, joins, "")
  }
}
