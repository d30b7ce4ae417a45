/*
 * Reads and writes PAR records in the agri_pars table through Anorm. It also computes, for one
 * management unit, how a scenario's skimming and arbitration rules change the water volumes asked
 * for. The public CRUD methods open a connection or transaction from the injected Database and
 * hand survey links, scenarios and events to the injected DAOs. The WC variants instead run on the
 * caller's implicit Connection, so they join the caller's transaction. getDatasScenario loads
 * usage rows through getScenarioRuleDataByUgeAndPAR, runs a skimming pass, then an arbitration
 * pass, and returns the adjusted rows with every per-rule difference it recorded.
 */
package fr.belrabex.daeau.agri_mobile.par.anorm

import java.sql.Connection

import javax.inject.Inject

import play.api.libs.json.Json
import anorm.{SqlParser, _}
import fr.belrabex.daeau.administration.itf.SieauParametersDao
import fr.belrabex.daeau.agri_mobile.par.domain._
import fr.belrabex.daeau.agri_mobile.par.domain.scenario._
import fr.belrabex.daeau.agri_mobile.par.itf._
import fr.belrabex.daeau.referentials.cultures.itf.CulturesVentilationDao
import fr.belrabex.daeau.referentials.cultures.model.CultureVentilation
import fr.belrabex.daeau.referentials.managementUnits.itf.ManagementUnitsDao
import fr.belrabex.daeau.user.itf.UserDao
import org.joda.time.DateTime
import play.api.db.Database

import scala.collection.mutable.ListBuffer

/**
 * Every collaborator arrives by constructor injection. The Database is also marked implicit, so it
 * is in scope wherever an implicit Database is required.
 */
class AnormPARDao @Inject()(implicit database: Database,
                            userDao: UserDao,
                            sieauParametersDao: SieauParametersDao,
                            managementUnitsDao: ManagementUnitsDao,
                            culturesVentilationDao: CulturesVentilationDao,
                            rulesScenariosDao: RulesScenariosDao,
                            parSurveyDao: PARSurveyDao,
                            parScenarioDao: PARScenarioDao,
                            parEventDao: PAREventDao) extends PARDao {
  /**
   * Returns None when no agri_pars row has this id; singleOpt throws if more than one row matches.
   * Otherwise it builds the PAR with its survey links, scenarios and per-unit volumes, all read on
   * the same connection.
   */
  override def getPAR(id: Long): Option[PARWithLinks] = {
    database.withConnection { implicit c =>
      val par = SQL"select * from agri_pars where id = $id".as(PAR.parser.singleOpt)

      if(par.isDefined) {
        val linkSurveys = parSurveyDao.getLinkPARSurveyByPARWC(id)
        val scenarios = parScenarioDao.getScenariosByPARWC(id)

        // Volumes are limited to completed declarations only when onlyDeclarationsCompleted is
        // Some(true); None counts as false. With no linked surveys the volume method returns Nil
        // without querying.
        val volumesUGE = getPARVolumesBySurveysWC(
          linkSurveys.map(_.idSurvey),
          par.get.onlyDeclarationsCompleted.getOrElse(false)
        )

        Some(new PARWithLinks(par.get, Some(linkSurveys), Some(scenarios), Some(volumesUGE)))
      } else {
        None
      }
    }

  }

  /**
   * Admins (isAdmin "1") and users without a contributorCode see every PAR; any other user sees
   * only PARs whose organisme equals their contributorCode. The .get on getWC throws when the
   * login is unknown.
   */
  override def getPARs(login: String): Seq[PARWithLinks] = {
    database.withConnection { implicit c =>
      val user = userDao.getWC(login).get

      // Example: isAdmin Some("0") with contributorCode Some(12) yields " where organisme = 12";
      // isAdmin None is read as "0".
      val params = if (user.isAdmin.getOrElse("0").equals("1") || user.contributorCode.isEmpty) {
        ""
      } else  {
        " where organisme = " + user.contributorCode.get
      }

      // #$ splices params into the statement as raw text rather than as a bound parameter, so an
      // empty string leaves the select unfiltered.
      val pars = SQL"select * from agri_pars #$params".as(PAR.parser.*)

      // Unlike getPAR, only survey links are attached here; scenarios and volumes stay unset. One
      // link query runs per PAR returned.
      pars.map(par => new PARWithLinks(par, Some(parSurveyDao.getLinkPARSurveyByPARWC(par.id))))
    }
  }

  /**
   * Inserts the PAR, its survey links and copies of the listed scenarios in one transaction, then
   * returns the generated id. datemaj is stamped with the current time.
   */
  override def createPAR(parInput: PARInput, updateLogin: String): Long = {
    database.withTransaction { implicit c =>
      // executeInsert reads the generated key from the column named id; single throws if no key
      // comes back.
      val id: Long =
        SQL"""insert into agri_pars (nom, annee, codestatut, description, datemaj, loginmaj, retenues, periode, organisme, declarationscompletes)
               values(
                 ${parInput.name},
                 ${parInput.year},
                 ${parInput.statusCode},
                 ${parInput.description},
                 ${DateTime.now.toDate},
                 $updateLogin,
                 ${parInput.tanks},
                 ${parInput.periode},
                 ${parInput.organism},
                 ${parInput.onlyDeclarationsCompleted}
            )""".executeInsert(SqlParser.long("id").single)

      // A missing linkSurveys becomes Nil, so the link update receives an empty list.
      parSurveyDao.updateLinkPARSurvey(id, parInput.linkSurveys.getOrElse(Nil))

      // Only the id of each linked scenario is used here; each one is re-read and copied onto the
      // new PAR.
      val scenarios = parInput.linkScenarios.getOrElse(Nil)

      if(scenarios.nonEmpty) {
        val scenariosToDuplicate =
          scenarios.flatMap(sc => {
            val foundScenario = parScenarioDao.getScenario(sc.id)

            foundScenario match {
              case Some(scenarioFound) =>
                // The copy keeps the source scenario's management code, name, description, status
                // and rule links, but takes the new PAR id.
                Some(PARScenarioInput(
                  id,
                  scenarioFound.managementCode,
                  scenarioFound.name,
                  scenarioFound.description,
                  scenarioFound.statusCode,
                  scenarioFound.linkRules
                ))
              // Ids that match no scenario are dropped without error.
              case None => None
            }
          })

        // The whole batch goes through one call, which is skipped when linkScenarios is absent or
        // empty.
        parScenarioDao.createScenarioMultiple(scenariosToDuplicate, updateLogin)
      }

      id
    }
  }

  /**
   * The transaction makes the event insert, the row update and the link update commit or roll back
   * together.
   */
  override def updatePAR(id: Long, par: PARWithLinks, updateLogin: String): Int = {
    database.withTransaction { implicit c =>
      updatePARWC(id, par, updateLogin)
    }
  }

  /**
   * Logs a "u" event first, then rewrites every column and the survey links on the caller's
   * connection. Returns the agri_pars update count plus the count from updateLinkPARSurvey.
   */
  override def updatePARWC(id: Long, par: PARWithLinks, updateLogin: String)(implicit c: Connection): Int = {
    // Example: id 7 with name Some("X") logs "Modification du PAR 7 (X)"; a missing name gives
    // empty parentheses.
    parEventDao.insertWC(PAREvent(id, comment = Some(s"Modification du PAR $id (${par.name.getOrElse("")})"), eventType = Some("u")), updateLogin)
    // Fields of par that are None are bound as SQL NULL, so they clear the stored values instead
    // of keeping them.
    SQL"""UPDATE agri_pars SET
               nom = ${par.name},
               annee = ${par.year},
               codestatut = ${par.statusCode},
               description = ${par.description},
               retenues = ${par.tanks},
               periode = ${par.periode},
               datemaj = ${DateTime.now.toDate},
               loginmaj = $updateLogin,
               organisme = ${par.organism},
               declarationscompletes = ${par.onlyDeclarationsCompleted}
            WHERE id = $id""".executeUpdate() +
      parSurveyDao.updateLinkPARSurvey(id, par.linkSurveys.getOrElse(Nil))
  }

  /**
   * Runs deletePARWC in a transaction, so an exception in any step rolls back every delete.
   */
  override def deletePAR(id: Long): Int = {
    database.withTransaction { implicit c =>
      deletePARWC(id)
    }
  }

  /**
   * Deletes the PAR row, then its survey links, scenarios and events, and returns the sum of the
   * counts each step reports.
   */
  override def deletePARWC(id: Long)(implicit c: Connection): Int = {
    SQL"DELETE from agri_pars WHERE id = $id".executeUpdate() +
      parSurveyDao.deleteLinkPARSurveyByPARWC(id) +
      parScenarioDao.deleteScenarioByPAR(id) +
      parEventDao.deleteByPARWC(id)
  }

  /**
   * Sums, per management unit and sub-unit, the annual and low-water volumes asked in the given
   * surveys. Each sum is split into typeprelevement 2 (the Sup columns) and any other value (the
   * Sout columns), and each sub-unit's summed tank capacity is added. An empty survey list returns
   * Nil, so the query never runs with an empty IN list.
   */
  override def getPARVolumesBySurveysWC(idSurveys: Seq[Long], allDeclarations: Boolean)(implicit c: Connection): Seq[PARVolumeManagementUnit] = {
    if(idSurveys.isEmpty) {
      Nil
    } else {
      // When allDeclarations is true, the inner join keeps only usages whose exploitation has an
      // agri_declarations row in these surveys with derniereetape = 4. The ids are comma-joined
      // into the raw text, e.g. Seq(3, 5) gives "in (3,5)".
      val conditions = if(allDeclarations) {
        s"inner join agri_declarations ad on (ad.enqueteid in (${idSurveys.mkString(",")}) and apup.idexploitation = ad.codeexploitation and ad.derniereetape = 4)"
      } else {
        ""
      }

      // In the innermost query, a null low-water sum falls back to the first ";"-separated field
      // of f_calc_volume_repartition, or to 0 when that field is empty. The middle query regroups
      // by unit and sub-unit. The outer query subtracts low-water from total for Sup and Sout,
      // then joins capacity on code_ss_uge, so rows with no sub-unit get a null capacity. Anorm
      // expands $idSurveys into one bound parameter per id.
      SQL"""select datas.*,
                       volumedemandeSup - volumedemandeetiageSup as volumedemandehorsetiageSup,
                       volumedemandeSout - volumedemandeetiageSout as volumedemandehorsetiageSout,
                       sum(tb_capacite.capacite) capacite
                from (select code_uge,
                             id_uge,
                             nom_uge,
                             code_ss_uge,
                             id_ss_uge,
                             nom_ss_uge,
                             sum(volumedemande)                                               volumedemande,
                             sum(volumedemandeetiage)                                         volumedemandeetiage,
                             sum(volumedemande) - sum(volumedemandeetiage)                    volumedemandehorsetiage,
                             sum(case when typeprelevement = 2 then volumedemande else 0 END) volumedemandeSup,
                             sum(case when typeprelevement <> 2 then volumedemande else 0 END) volumedemandeSout,
                             sum(case when typeprelevement = 2 then volumedemandeetiage else 0 END) volumedemandeetiageSup,
                             sum(case when typeprelevement <> 2 then volumedemandeetiage else 0 END) volumedemandeetiageSout
                      from (select aep_uge.codeuge                 as code_uge,
                                   aep_uge.identifiant             as id_uge,
                                   aep_uge.nom                     as nom_uge,
                                   ss_uge.codeuge                  as code_ss_uge,
                                   ss_uge.identifiant              as id_ss_uge,
                                   ss_uge.nom                      as nom_ss_uge,
                                   round(sum(volumedemandeannuel)) as volumedemande,
                                   coalesce(
                                           round(sum(volumeetiage)),
                                           coalesce(NULLIF(split_part(f_calc_volume_repartition(apup.idusageprevi), ';', 1), ''),
                                                    '0')::double precision
                                       )                           as volumedemandeetiage,
                                   agri_prel.typeprelevement
                            from agri_prel_usages_previ apup
                                     inner join aep_installations on (apup.codeinstallation = aep_installations.codeinstallation)
                                     inner join aep_uge on (aep_installations.codeuge = aep_uge.codeuge)
                                     #$conditions
                                     left join aep_uge as ss_uge on (aep_installations.codesousuge = ss_uge.codeuge)
                                     left join agri_prel on (aep_installations.codeinstallation = agri_prel.codeinstallation)
                                     left join agri_enquetes on (apup.enqueteid = agri_enquetes.id)
                            where agri_enquetes.id in ($idSurveys)
                              and apup.anneeencours is not true
                            group by code_uge, id_uge, nom_uge, id_ss_uge, nom_ss_uge, code_ss_uge,
                                     typeprelevement, apup.enqueteid, idusageprevi) as tb_bilan
                      group by 1, 2, 3, 4, 5, 6
                      order by 1, 2, 3) datas

                         left join (
                    select datasRetenues.codesousuge, sum(datasRetenues.capacite) as capacite
                    from (select distinct enqueteid, codesousuge, ai.codeinstallation, apr.capacite, apr.idreservoir
                          from aep_installations ai
                                   inner join agri_prel on (ai.codeinstallation = agri_prel.codeinstallation)
                                   left join agri_prel_reservoirs apr
                                             on (ai.codeinstallation = apr.codeinstallation)
                                   left join agri_declarations_pt_prel
                                             on (ai.codeinstallation = agri_declarations_pt_prel.codeinstallation)
                          where enqueteid in ($idSurveys)) datasRetenues
                    group by codesousuge
                ) as tb_capacite
                                   on (datas.code_ss_uge = tb_capacite.codesousuge)
                group by 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14;""".as(PARVolumeManagementUnit.parser.*)
    }
  }

  /**
   * Keeps only the maxYear ventilations that fit the usage's location. With a climate sector, rows
   * for that exact sector win, falling back to rows with no sector. Without a sector, rows whose
   * managementCode equals the sub-unit code (or the unit code when there is no sub-unit) win,
   * falling back to rows with no managementCode. The result can be empty, which callers treat as
   * no ventilation.
   */
  private def getVentilationsLocated(data: ScenarioRuleData, maxYear: Int, climateSector: Option[Int], ventsFiltered: Seq[CultureVentilation]): Seq[CultureVentilation] = {
    if(climateSector.isDefined) {
      val ventsFoundClimate = ventsFiltered.filter(cV => cV.climateSector.isDefined && cV.climateSector.get == climateSector.get && maxYear == cV.year)

      if(ventsFoundClimate.isEmpty) {
        ventsFiltered.filter(cV => cV.climateSector.isEmpty && maxYear == cV.year)
      } else {
        ventsFoundClimate
      }
    } else {
      // Example: subManagementCode Some(12) and managementCode 10 compares against 12;
      // subManagementCode None compares against 10.
      val ventsFoundUG = ventsFiltered.filter(cV => cV.managementCode.isDefined && cV.managementCode.get == data.subManagementCode.getOrElse(data.managementCode) && maxYear == cV.year)

      if(ventsFoundUG.isEmpty) {
        ventsFiltered.filter(cV => cV.managementCode.isEmpty && maxYear == cV.year)
      } else {
        ventsFoundUG
      }
    }
  }

  /**
   * Returns the twelve monthly percentages in calendar order, month01 at index 0, with missing
   * months read as 0. The caller can therefore address month n at index n - 1.
   */
  private def getPercents(vent: CultureVentilation): Seq[Double] = {
    Seq(vent.month01.getOrElse(0.0), vent.month02.getOrElse(0.0),
      vent.month03.getOrElse(0.0), vent.month04.getOrElse(0.0), vent.month05.getOrElse(0.0),
      vent.month06.getOrElse(0.0), vent.month07.getOrElse(0.0), vent.month08.getOrElse(0.0),
      vent.month09.getOrElse(0.0), vent.month10.getOrElse(0.0), vent.month11.getOrElse(0.0),
      vent.month12.getOrElse(0.0))
  }

  /**
   * Returns the unit's usage rows after the scenario's rules, plus a flat list of per-rule
   * differences. The optional arguments let a caller pass a preloaded PAR, ventilations and rules
   * to skip those queries; rules are reloaded unless both rule lists are given. The PAR and the
   * management unit must exist, since both are read with .get.
   */
  override def getDatasScenario(idScenario: Long,
                                idPAR: Long,
                                managementCode: Long,
                                linkRulesScenario: Seq[LinkRuleScenario],
                                rulesSkimmingOpt: Option[Seq[RuleScenarios]] = None,
                                rulesArbitrationOpt: Option[Seq[RuleScenarios]] = None,
                                parOpt: Option[PARWithLinks] = None,
                                culturesVentilationsOpt: Option[Seq[CultureVentilation]] = None)
                               (implicit c: Connection): (Seq[ScenarioRuleData], Seq[ScenarioDiffData]) = {
    val par = parOpt.getOrElse(getPAR(idPAR).get)
    val managementUnit = managementUnitsDao.getManagementUnitWC(managementCode.toInt).get
    // Only the month of each low-water date is kept. When the unit has no dates, the defaults are
    // month 6 for the start and month 9 for the end.
    val startMonthLowWater = if(managementUnit.lowWaterStartDate.isDefined) {
      managementUnit.lowWaterStartDate.get.getMonthOfYear
    } else {
      6
    }

    val endMonthLowWater = if(managementUnit.lowWaterEndDate.isDefined) {
      managementUnit.lowWaterEndDate.get.getMonthOfYear
    } else {
      9
    }

    val culturesVentilations = culturesVentilationsOpt.getOrElse(culturesVentilationDao.getAllWC)

    // Rules are split by ruleType "ecremage" and "arbitrage"; rules of any other type are ignored.
    val (rulesSkimming, rulesArbitration): (Seq[RuleScenarios], Seq[RuleScenarios]) = if(rulesSkimmingOpt.isDefined && rulesArbitrationOpt.isDefined) {
      (rulesSkimmingOpt.get, rulesArbitrationOpt.get)
    } else {
      val rules = rulesScenariosDao.getAllWC()
      (rules.filter(_.ruleType == "ecremage"), rules.filter(_.ruleType == "arbitrage"))
    }

    // A link counts only if its rule has the matching type and active is Some(true); idRule.get
    // expects every link to carry a rule id. Skimming links are not filtered by idScenario, while
    // arbitration links are matched to idScenario later.
    val rulesSkimmingScenario = linkRulesScenario.filter(r => rulesSkimming.exists(rS => rS.id == r.idRule.get) && r.active.getOrElse(false))
    val rulesArbitrationScenario = linkRulesScenario.filter(r => rulesArbitration.exists(rS => rS.id == r.idRule.get) && r.active.getOrElse(false))

    val datas = getScenarioRuleDataByUgeAndPAR(managementCode, idPAR, par.onlyDeclarationsCompleted.getOrElse(false))
    // Both passes append to this buffer. For each usage it receives, in order: the -1 entry, the
    // -2 to -4 entries when a ventilation is found, and the f_par_calc_ecremage entries. After the
    // skimming pass ends, one entry per parseable arbitration rule follows for each usage.
    val datasDiff = ListBuffer[ScenarioDiffData]()

    val datasRulesAfterSkimming = datas.map(d => {
      // A row counts as closed only when statusCodeExploitation is 3; a missing status never does.
      val isClosed = d.statusCodeExploitation.getOrElse(-1) == 3

      // The -1 diff records the full requested volumes for closed rows and zeros otherwise,
      // whether or not rule -1 is active.
      datasDiff += ScenarioDiffData(
        d.idExploitation, d.idInstallation, d.idUsagePrevi, -1, exempt = false,
        if(isClosed) d.volumeAsked else Some(0),
        if(isClosed) d.volumeAskedLowWater else Some(0),
        if(isClosed) d.volumeAskedNotLowWater else Some(0),
        d.typePrel
      )

      // Fermeture des prélèvements -1
      val dataAfterRuleClose = if(rulesSkimmingScenario.exists(_.idRule.get == -1) && isClosed) {
        // Setting a defined 0 matters here. Later rules use orElse and keep it, and arbitration
        // keeps any impacted volume that is exactly 0.
        d.copy(volumeImpacted = Some(0.0), volumeImpactedLowWater = Some(0.0), volumeImpactedNotlowWater = Some(0.0))
      } else {
        d.copy()
      }

      // Usages without a culture skip the -2 to -4 checks and record no diffs for them.
      val dataAfterEcremage = d.idCulture match {
        case None => dataAfterRuleClose
        case _ =>
          // Reads the climate sector of the installation's commune, with one query per usage row.
          // The result is None when the commune or its sector is missing.
          val climateSector = SQL"""select secteurclimatique from communes c where c.codecommune = (select ai.codecommune from aep_installations ai where ai.codeinstallation = ${d.idInstallation});"""
            .as(SqlParser.scalar[Int].singleOpt)

          // Keeps this culture's ventilations dated no later than the PAR year whose status is 2
          // or missing.
          val ventsFiltered = culturesVentilations.filter(cV => cV.cultureId == d.idCulture.get && cV.year <= par.year && cV.status.getOrElse(2) == 2)
          if (ventsFiltered.isEmpty) {
            dataAfterRuleClose.copy()
          } else {
            // Only the latest remaining year is used; e.g. years 2018 and 2020 with a PAR year of
            // 2021 select 2020.
            val maxYear = ventsFiltered.maxBy(_.year).year
            val ventsLocated = getVentilationsLocated(d, maxYear, climateSector, ventsFiltered)
            if (ventsLocated.isEmpty) {
              dataAfterRuleClose.copy()
            } else {
              // Every located row already has year maxYear, so maxBy simply returns the first one.
              val vent = ventsLocated.maxBy(_.year)
              // Whole-year requirement is requirement times surface, e.g. 2000 × 3.5 = 7000. A
              // missing value makes it 0, so any positive request exceeds it.
              val maxRequirement = vent.requirement.getOrElse[Double](0) * d.surface.getOrElse[Double](0)
              val allPercents = getPercents(vent)

              // When irrigationNeed is present, it times surface gives the low-water requirement
              // directly. Otherwise the low-water months' share is used: for months 6 to 9,
              // slice(5, 9) takes indices 5 to 8. E.g. 10+20+30+15 = 75 gives 7000 × 75 / 100 =
              // 5250.
              val maxRequirementLowWater =
                if (vent.irrigationNeed.isDefined) {
                  vent.irrigationNeed.get * d.surface.getOrElse[Double](0)
                } else {
                  maxRequirement * allPercents.slice(startMonthLowWater - 1, endMonthLowWater).sum / 100
                }

              // Overflow is the request above the requirement, e.g. 8000 asked against 7000 gives
              // 1000, and 0 otherwise. The -2 diff is recorded whether or not rule -2 is active.
              val valueAsked = d.volumeAsked.getOrElse[Double](0)
              val isTotalTooMuch = valueAsked > maxRequirement
              val vOverflow = if (isTotalTooMuch) valueAsked - maxRequirement else 0.0
              datasDiff += ScenarioDiffData(
                d.idExploitation, d.idInstallation, d.idUsagePrevi, -2, exempt = false,
                if (vOverflow < 0) Some(0) else Some(vOverflow),
                Some(0),
                Some(0),
                d.typePrel
              )

              // Dépassement besoin culture -2
              val dataAfterRuleMaxRequirement = if (rulesSkimmingScenario.exists(_.idRule.get == -2) && isTotalTooMuch) {
                // orElse keeps any volume already set by rule -1, so a closed row stays at 0.
                // Otherwise the impacted total is capped at the whole-year requirement.
                dataAfterRuleClose.copy(volumeImpacted = dataAfterRuleClose.volumeImpacted.orElse(Some(maxRequirement)))
              } else {
                dataAfterRuleClose.copy()
              }

              // The same test is made against the low-water requirement and feeds the -3 diff and
              // rule.
              val isLowWaterTooMuch = d.volumeAskedLowWater.getOrElse[Double](0) > maxRequirementLowWater
              val vOverflowLowWater = if (isLowWaterTooMuch) d.volumeAskedLowWater.getOrElse(0: Double) - maxRequirementLowWater else 0.0
              datasDiff += ScenarioDiffData(
                d.idExploitation, d.idInstallation, d.idUsagePrevi, -3, false,
                Some(0),
                if (vOverflowLowWater < 0) Some(0) else Some(vOverflowLowWater),
                Some(0),
                d.typePrel
              )

              // Dépassement besoin culture basses eaux -3
              val dataAfterRuleMaxRequirementLowWater = if (rulesSkimmingScenario.exists(_.idRule.get == -3) && isLowWaterTooMuch) {
                // Caps only the low-water impacted volume, again keeping any value set earlier.
                dataAfterRuleMaxRequirement.copy(volumeImpactedLowWater = dataAfterRuleMaxRequirement.volumeImpactedLowWater.orElse(Some(maxRequirementLowWater)))
              } else {
                dataAfterRuleMaxRequirement.copy()
              }

              // The outside-low-water requirement is what remains, e.g. 7000 - 5250 = 1750. When
              // irrigationNeed makes the low-water figure larger than the total, this is negative
              // and any non-negative request exceeds it.
              val maxRequirementNotLowWater = maxRequirement - maxRequirementLowWater
              val isNotLowWaterTooMuch = d.volumeAskedNotLowWater.getOrElse[Double](0) > maxRequirementNotLowWater
              val vOverflowNotLowWater = if (isNotLowWaterTooMuch) d.volumeAskedNotLowWater.getOrElse(0: Double) - maxRequirementNotLowWater else 0.0
              datasDiff += ScenarioDiffData(
                d.idExploitation, d.idInstallation, d.idUsagePrevi, -4, false,
                Some(0),
                Some(0),
                if (vOverflowNotLowWater < 0) Some(0) else Some(vOverflowNotLowWater),
                d.typePrel
              )

              // Dépassement besoin culture hors basses eaux -4
              if (rulesSkimmingScenario.exists(_.idRule.get == -4) && isNotLowWaterTooMuch) {
                // The value of this if becomes dataAfterEcremage for rows with a located
                // ventilation.
                dataAfterRuleMaxRequirementLowWater.copy(volumeImpactedNotlowWater = dataAfterRuleMaxRequirementLowWater.volumeImpactedNotlowWater.orElse(Some(maxRequirement - maxRequirementLowWater)))
              } else {
                dataAfterRuleMaxRequirementLowWater.copy()
              }
            }
          }
      }

      // f_par_calc_ecremage receives the ids and the volumes left by rules -1 to -4, with None
      // bound as NULL. It returns rows of rule id, resulting volumes and differences. The column
      // definition list is what PostgreSQL requires to call a function returning record.
      val datasSpec =
        SQL"""select * from f_par_calc_ecremage(
                 ${d.idExploitation},
                 ${d.idInstallation},
                 ${d.idUsagePrevi},
                 ${d.idSurvey},
                 $managementCode,
                 ${dataAfterEcremage.volumeImpacted},
                 ${dataAfterEcremage.volumeImpactedLowWater},
                 ${dataAfterEcremage.volumeImpactedNotlowWater}) as (
                    idregle integer,
                    v_valeurTotal_1 double precision,
                    v_valeurEtiage_1 double precision,
                    v_valeurHorsEtiage_1 double precision,
                    v_valeurDiffTotal_1 double precision,
                    v_valeurDiffEtiage_1 double precision,
                    v_valeurDiffHorsEtiage_1 double precision
                );""".as(ScenarioSpeRuleData.parser.*)

      // Every returned row is recorded as a diff. The impacted volumes are then replaced by those
      // of the last row, so the function's row order decides the outcome; with no rows, the
      // in-code results stand.
      if(datasSpec.nonEmpty) {
        datasSpec.foreach(a => {
          datasDiff += ScenarioDiffData(
            d.idExploitation, d.idInstallation, d.idUsagePrevi, a.idRule, exempt = false,
            a.volumeDiff, a.volumeDiffLowWater, a.volumeDiffNotlowWater, d.typePrel
          )
        })

        val last = datasSpec.last

        dataAfterEcremage.copy(
          volumeImpacted = last.volumeImpacted,
          volumeImpactedLowWater = last.volumeImpactedLowWater,
          volumeImpactedNotlowWater = last.volumeImpactedNotlowWater
        )

      } else {
        dataAfterEcremage
      }
    })

    // Arbitration pass: each volume starts from its impacted value, or from the requested value
    // when no skimming step set it. The sum of the active, non-exempt arbitration diffs is then
    // added.
    val rulesAfterArbitration: Seq[ScenarioRuleData] = datasRulesAfterSkimming.map(d => {
      val volumeImpacted = d.volumeImpacted.getOrElse(d.volumeAsked.getOrElse[Double](0))
      val volumeImpactedLowWater = d.volumeImpactedLowWater.getOrElse(d.volumeAskedLowWater.getOrElse[Double](0))
      val volumeImpactedNotlowWater = d.volumeImpactedNotlowWater.getOrElse(d.volumeAskedNotLowWater.getOrElse(0:Double))

      // Volumes forced to exactly 0 stay 0 after arbitration, so positive adjustments cannot raise
      // a zeroed usage.
      val volumeImpactedIsZero = d.volumeImpacted.isDefined && d.volumeImpacted.get == 0
      val volumeImpactedLowWaterIsZero = d.volumeImpactedLowWater.isDefined && d.volumeImpactedLowWater.get == 0
      val volumeImpactedNotlowWaterIsZero = d.volumeImpactedNotlowWater.isDefined && d.volumeImpactedNotlowWater.get == 0

      // Each arbitration rule whose parameters validate as RuleScenariosParams yields one diff,
      // whether active or not. Rules whose JSON fails validation are skipped; Json.parse itself
      // throws on malformed text.
      val arbRulesDiff = rulesArbitration.flatMap(r => {
        Json.parse(r.parameters.getOrElse("{}")).validate[RuleScenariosParams](RuleScenariosParams.format).fold(
          _ => None,
          params => {
            // The scenario's link for this rule supplies the exceptions. A missing link or link
            // parameters that fail validation mean no exceptions.
            val linkRuleScenario = rulesArbitrationScenario.find(rA => rA.idRule.get == r.id && rA.idScenario.get == idScenario)

            val linkParams = if(linkRuleScenario.isDefined) {
              Json.parse(linkRuleScenario.get.parameters.getOrElse("{}")).validate[ScenarioRuleParams](ScenarioRuleParams.format).asOpt
            } else {
              None
            }

            val exceptions = if(linkParams.isDefined) {
              linkParams.get.exceptions
            } else {
              None
            }

            // operator 1 keeps value as given; any other operator negates it.
            val value = if (params.operator == 1) {
              params.value
            } else {
              params.value * -1
            }

            // unit 1 reads value as a percentage of each period's impacted volume, e.g. -10 on 500
            // and 300 gives -50 and -30. Any other unit applies value as-is to each period, so
            // both periods together count it twice.
            val (valueCalcLowWater, valueCalcNotLowWater) = if (params.unit == 1) {
              (volumeImpactedLowWater * (value / 100), volumeImpactedNotlowWater * (value / 100))
            } else {
              (value, value)
            }

            // exempt is true when an exception names this exploitation and installation. Exempt
            // diffs are still recorded but add nothing to the volumes.
            Some(ScenarioDiffData(
              d.idExploitation, d.idInstallation, d.idUsagePrevi, r.id, exempt = exceptions.getOrElse(Nil).exists(e => e.idExploitation == d.idExploitation && e.idInstallation == d.idInstallation),
              if (params.culture.isEmpty || params.culture.get == d.idCulture.getOrElse(-1)) {
                val valueLowWater = if (params.periode == 3) 0 else valueCalcLowWater
                val valueNotLowWater = if (params.periode == 2) 0 else valueCalcNotLowWater

                if ((params.modeIrrigation.isEmpty || params.modeIrrigation.get == d.irrigationMode.getOrElse(-1))
                  && (params.sampleType.isEmpty || params.sampleType.get == d.typePrel.getOrElse(-1))
                  && (params.usage.isEmpty || params.usage.get == d.idUsage.getOrElse(-1))) {

                  Some(valueLowWater + valueNotLowWater)
                } else Some(0: Double)
              } else Some(0: Double),
              if (params.culture.isEmpty || params.culture.get == d.idCulture.getOrElse(-1)) {
                val valueLowWater = if (params.periode == 3) 0 else valueCalcLowWater

                if ((params.modeIrrigation.isEmpty || params.modeIrrigation.get == d.irrigationMode.getOrElse(-1))
                  && (params.sampleType.isEmpty || params.sampleType.get == d.typePrel.getOrElse(-1))
                  && (params.usage.isEmpty || params.usage.get == d.idUsage.getOrElse(-1))) {

                  Some(valueLowWater)
                } else Some(0: Double)
              } else Some(0: Double),
              if (params.culture.isEmpty || params.culture.get == d.idCulture.getOrElse(-1)) {
                val valueNotLowWater = if (params.periode == 2) 0 else valueCalcNotLowWater

                if ((params.modeIrrigation.isEmpty || params.modeIrrigation.get == d.irrigationMode.getOrElse(-1))
                  && (params.sampleType.isEmpty || params.sampleType.get == d.typePrel.getOrElse(-1))
                  && (params.usage.isEmpty || params.usage.get == d.idUsage.getOrElse(-1))) {

                  Some(valueNotLowWater)
                } else Some(0: Double)
              } else Some(0: Double),
              d.typePrel
            ))
          }
        )
      })

      // Only diffs whose rule has an active link for this scenario change the volumes, yet every
      // diff is recorded just below.
      val arbRulesDiffActive = arbRulesDiff.filter(a => rulesArbitrationScenario.exists(rA => rA.idRule.get == a.idRule && rA.idScenario.get == idScenario && rA.active.getOrElse(false)))

      arbRulesDiff.foreach(a => datasDiff += a)

      d.copy(
        volumeImpacted =
          if(volumeImpactedIsZero) {
            Some(0: Double)
          } else {
            // Example: impacted 500 with an active -50 and an exempt +20 gives 450. Nothing keeps
            // the result from going below 0.
            val res = volumeImpacted + arbRulesDiffActive.map(r => if(r.exempt) 0 else r.volumeDiff.getOrElse[Double](0)).sum
            Some(res)
          },
        volumeImpactedLowWater =
          if(volumeImpactedLowWaterIsZero) {
            Some(0: Double)
          } else {
            val res = volumeImpactedLowWater + arbRulesDiffActive.map(r => if(r.exempt) 0 else r.volumeDiffLowWater.getOrElse[Double](0)).sum
            Some(res)
          },
        volumeImpactedNotlowWater =
          if(volumeImpactedNotlowWaterIsZero) {
            Some(0: Double)
          } else {
            val res = volumeImpactedNotlowWater + arbRulesDiffActive.map(r => if(r.exempt) 0 else r.volumeDiffNotlowWater.getOrElse[Double](0)).sum
            Some(res)
          }
      )
    })

    (rulesAfterArbitration, datasDiff.toSeq)
  }

  /**
   * Loads one row per forecast usage of the PAR's surveys whose installation lies in the given
   * unit, matched as either main unit or sub-unit. Rows with anneeencours true are excluded.
   * Returns Nil when the PAR has no linked surveys.
   */
  def getScenarioRuleDataByUgeAndPAR(managementCode: Long, idPar: Long, allDeclarations: Boolean)(implicit c: Connection): Seq[ScenarioRuleData] = {
    val linkSurveys = parSurveyDao.getLinkPARSurveyByPARWC(idPar)

    if(linkSurveys.isEmpty) {
      Nil
    } else {
      // This is the same completed-declarations join as in getPARVolumesBySurveysWC, built from
      // the PAR's survey ids.
      val conditions = if(allDeclarations) {
        s"inner join agri_declarations ad on (ad.enqueteid in (${linkSurveys.map(_.idSurvey).mkString(",")}) and apup.idexploitation = ad.codeexploitation and ad.derniereetape = 4)"
      } else {
        ""
      }

      // The low-water volume uses the same fallback as the volume query. Grouping includes
      // idusageprevi and enqueteid, so each sum covers one usage in one survey. Rows come ordered
      // by exploitation, then installation.
      SQL"""select idexploitation,
                        codeinstallation,
                        idusageprevi,
                        enqueteid,
                        code_uge,
                        code_suge,
                        volumedemande,
                        volumedemandeetiage,
                        volumedemande - volumedemandeetiage as volumedemandehorsetiage,
                        idusage, idculture, surface, modeirrigation, typeprelevement, statut, datefinactivite, null, null, null
                 from (select aep_uge.codeuge                 as code_uge,
                              ss_uge.codeuge                  as code_suge,
                              round(sum(volumedemandeannuel)) as volumedemande,
                              coalesce(
                                      round(sum(volumeetiage)),
                                      coalesce(NULLIF(split_part(f_calc_volume_repartition(apup.idusageprevi), ';', 1), ''),
                                               '0')::double precision
                                  )                           as volumedemandeetiage,
                              ss_uge.codeuge                  as code_ss_uge,
                              apup.codeinstallation,
                              apup.idexploitation,
                              apup.idusageprevi,
                              apup.enqueteid,
                              apup.idusage,
                              apup.idculture,
                              apup.modeirrigation,
                              apup.surface,
                              prel.typeprelevement,
                              ae.statut::int,
                              i.datefinactivite
                       from agri_prel_usages_previ apup
                                inner join aep_installations on (apup.codeinstallation = aep_installations.codeinstallation)
                                inner join aep_uge on (aep_installations.codeuge = aep_uge.codeuge)
								#$conditions
                                left join aep_uge as ss_uge on (aep_installations.codesousuge = ss_uge.codeuge)
                                left join agri_prel prel on (aep_installations.codeinstallation = prel.codeinstallation)
                                left join agri_enquetes on (apup.enqueteid = agri_enquetes.id)
                                left join agri_exploitations ae on (ae.codeexploitation = apup.idexploitation)
                                left join intervenants i on (i.codeintervenant = ae.codegestionnaire)
                            where agri_enquetes.id in (${linkSurveys.map(_.idSurvey)}) and (ss_uge.codeuge = $managementCode or aep_uge.codeuge = $managementCode)
                         and apup.anneeencours is not true
                       group by code_uge, code_suge, code_ss_uge, idusageprevi, apup.codeinstallation, apup.idexploitation, apup.idusage, apup.idculture,
                            prel.typeprelevement, ae.statut, i.datefinactivite, apup.surface, apup.modeirrigation, apup.idusageprevi, apup.enqueteid
                       order by apup.idexploitation, apup.codeinstallation) datas
                 order by idexploitation, codeinstallation;""".as(ScenarioRuleData.parser.*)
    }
  }
}
