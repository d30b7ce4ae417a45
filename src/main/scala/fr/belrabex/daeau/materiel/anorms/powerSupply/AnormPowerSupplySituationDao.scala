/*
 * Reads and writes battery situation rows in mat_batteries_situations with Anorm, mapping every
 * row through PowerSupplySituation.parser. Most methods open their own connection from the
 * injected Play Database, while the WithConnection variants run on a connection the caller passes
 * in, so that they can share an open transaction. create is the main write path: it skips a
 * duplicate, then closes or bridges the battery's previous situation before inserting through
 * createWithConnection, all inside one transaction. delete removes a row and then reopens the
 * battery's latest remaining situation.
 */
package fr.belrabex.daeau.materiel.anorms.powerSupply

import java.sql.Connection

import anorm.{SqlParser, SqlStringInterpolation}
import fr.belrabex.daeau.materiel.domain.Input.PowerSupplySituationInput
import fr.belrabex.daeau.materiel.domain.model.powerSupply.PowerSupplySituation
import fr.belrabex.daeau.materiel.itf.powerSupply.PowerSupplySituationDao
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

class AnormPowerSupplySituationDao @Inject() (implicit database: Database) extends PowerSupplySituationDao {


  override def getPowerSupplySituations(idPowerSupply: Int):Seq[PowerSupplySituation] = {
    database.withConnection{ implicit c =>
      // There is no ORDER BY, so the row order is not fixed; a battery with no situations gives an
      // empty Seq.
      SQL"""SELECT * FROM mat_batteries_situations where idbatterie=$idPowerSupply""".as(PowerSupplySituation.parser.*)
    }
  }

  override def getPowerSupplySituation(idPowerSupplySituation: Int): Option[PowerSupplySituation] = {
    database.withConnection{ implicit c =>
      // singleOpt gives None when no row matches and fails when more than one row shares the id.
      SQL"""SELECT * FROM mat_batteries_situations where idbatteriesituation=$idPowerSupplySituation""".as(PowerSupplySituation.parser.singleOpt)
    }
  }

  override def getSituationsByEvent(eventId: Int, stationType: Int, stationId: Int): Seq[PowerSupplySituation] = database.withConnection { implicit c =>
    SQL"""select * FROM mat_batteries_situations where codeevenement=$eventId and typesite=$stationType and codesite=$stationId""".as(PowerSupplySituation.parser.*)
  }

  override def getLastPowerSupplySituation(idSite: Int, typeSite: Int): Seq[PowerSupplySituation] = {
    database.withConnection { implicit c =>
      // Despite the name, this returns every active (codeetat 1) situation at the site whose
      // period covers today. It may return several rows or none.
      SQL"""select * from mat_batteries_situations s where s.codeetat= 1 and s.codesite = $idSite
                  and s.typesite = $typeSite and (datefinsituation is null or datefinsituation >= current_date)
                  and datesituation <= current_date""".as(PowerSupplySituation.parser.*)
    }
  }

  /**
   * Overload keyed by battery. max ignores null dates, so if all of a battery's rows lack a
   * datesituation, the IN matches nothing and the result is None.
   */
  override def getLastPowerSupplySituation(idPowerSupply:Int):Option[PowerSupplySituation] =
    database.withConnection{ implicit c =>
      // Among several rows sharing the latest date, the last created one is taken.
      SQL"""select * from mat_batteries_situations where idbatterie=$idPowerSupply
                  and datesituation in (select max(datesituation) from mat_batteries_situations where idbatterie=$idPowerSupply)
                  order by idbatteriesituation desc limit 1"""
        .as(PowerSupplySituation.parser.singleOpt)
    }
  override def getAllLastSituation():Seq[PowerSupplySituation] =
    database.withConnection{ implicit c =>
      // The right join keeps one derived row per battery at its latest date, joined only on
      // idbatterie. Rows at that date are kept, so ties give several rows. If a battery has only
      // undated rows, mat.datesituation is null and every one of its rows passes the isnull
      // branch.
      SQL"""select *
            from mat_batteries_situations as mat_sit 
              right join 
                (select idbatterie, max(datesituation) as datesituation from mat_batteries_situations where idbatterie notnull group by idbatterie) as mat
              on mat_sit.idbatterie= mat.idbatterie where (mat_sit.datesituation = mat.datesituation or mat.datesituation isnull)
            """.as(PowerSupplySituation.parser.*)
    }

  override def getAllAuthorizeLastSituation(code: Double, login: String): Seq[PowerSupplySituation] =
    database.withConnection{ implicit c =>
      // The inner query keeps batteries managed by the given code, or batteries active and
      // open-ended at a station linked to the login. The station type is mapped to a typesite
      // number, for example 'PLUVIO' to 2. Batteries used as idalimentation in mat_equipements are
      // excluded. Each kept battery is then joined to its rows at its latest date, and
      // idbatteriesituation notnull drops batteries with none.
      SQL"""select idbatteriesituation, codesite, typesite, libellesite, mat_sit.idbatterie, codeetat, commentaire, mat_sit.datesituation, datefinsituation, daterenouvellementprevue, codecampagne, codeevenement,mat_sit.codegestionnaire, mat_sit.loginmaj, mat_sit.datemaj
                from (select distinct me.idbatterie
                    from mat_batteries as me left join mat_batteries_situations mes on me.idbatterie = mes.idbatterie left join utilisateurs_stations us on mes.codesite = to_number(us.identifiant, '9999999999999')
                    where ((me.codegestionnaire=$code and me.codegestionnaire notnull) or (
                        mes.typesite=case when us.typestation='PIEZO' then 1
                                   when us.typestation='PLUVIO' then 2
                                   when us.typestation='QUALITO' then 3
                                   when us.typestation='HYDRO' then 4
                                   when us.typestation='PRODUCTION' then 5
                                   when us.typestation='DISTRIBUTION' then 6
                                   when us.typestation='INSTALLATION' then 7
                                   else 0 end and mes.codeetat=1 and datefinsituation isnull and us.login=$login)) and me.idbatterie not in (select idalimentation from mat_equipements where idalimentation notnull)) as mat_id
                left join (select idbatterie, max(datesituation) as datesituation from mat_batteries_situations group by idbatterie) as mat on mat_id.idbatterie=mat.idbatterie
                left join mat_batteries_situations as mat_sit on mat_sit.idbatterie=mat.idbatterie and mat_sit.datesituation = mat.datesituation where idbatteriesituation notnull""".as(PowerSupplySituation.parser.*)
    }

  override def getAllMaintenancePowerSupply(): Seq[PowerSupplySituation] = {
    database.withConnection { implicit c =>
      // Status 3 situations whose period covers today, over all batteries.
      SQL"""select * from mat_batteries_situations s where s.codeetat = 3
                  and (datefinsituation is null or datefinsituation >= current_date)
                  and datesituation <= current_date""".as(PowerSupplySituation.parser.*)
    }
  }

  // active situations checked against the battery's duration (in months)
  override def getPowerSupplyToReplace(): Seq[PowerSupplySituation] = {
    // If m.duree is null, the text concatenation and the interval are null, the comparison is not
    // true, and the row is dropped.
    database.withConnection{ implicit c =>
      // Keeps active (codeetat 1) situations whose start plus duree-1 months is today or past. With
      // duree 12, a situation is listed from 11 months after its start date.
      SQL"""select s.* from mat_batteries m, (select bs.* from mat_batteries_situations bs
                    where bs.codeetat = 1 and (datefinsituation is null or datefinsituation >= current_date)
                    and datesituation <= current_date) s
                where m.idbatterie = s.idbatterie
                and s.datesituation + ((m.duree-1)::text||' month')::INTERVAL <= current_date""".as(PowerSupplySituation.parser.*)
    }
  }

  override def create(powerSupplySituationInput: PowerSupplySituationInput, login: String): (Int, Int) = {
    database.withTransaction{ implicit c =>
      // A row with the same battery, site type, status and start date counts as a duplicate. When
      // situationDate is None, the parameter is NULL and "= NULL" never matches, so the insert
      // always goes ahead. singleOpt fails if several duplicates exist.
      val situation = SQL"""
                select *
                from mat_batteries_situations
                where idbatterie = ${powerSupplySituationInput.idPowerSupply}
                  and typesite = ${powerSupplySituationInput.siteType}
                  and codeetat= ${powerSupplySituationInput.statusCode}
                  and datesituation = ${powerSupplySituationInput.situationDate.map(d => d.toDate)}
            """.as(PowerSupplySituation.parser.singleOpt)
      // A duplicate returns its existing id with 0 rows written. Otherwise the previous situation
      // is adjusted before the new row is inserted.
      if (situation.isEmpty) {
        // getLastPowerSupplySituation opens its own connection from database rather than using c.
        val lastSituation = getLastPowerSupplySituation(powerSupplySituationInput.idPowerSupply)
        lastSituation.map(sit => {
          // The previous open situation is closed at the new start date, but only when it began
          // strictly earlier; a missing date closes nothing.
          if (sit.situationEndDate.isEmpty && powerSupplySituationInput.situationDate.exists(d => sit.situationDate.exists(_.isBefore(d)))) {
            updateWithConnection(sit.copy(situationEndDate = powerSupplySituationInput.situationDate), login)
          }
          // This case is the opposite of the one above: here the previous situation has an end
          // date that falls before the new start. A filler situation is then inserted to cover the
          // gap. For example, if the previous situation ended March 1 and the new one starts March
          // 10, the filler spans March 1 to March 10.
          if (sit.situationEndDate.isDefined && powerSupplySituationInput.situationDate.exists(d => sit.situationEndDate.get.isBefore(d))) {
            // The arguments are positional, so their order must follow PowerSupplySituationInput's
            // constructor. Here the code 2, the previous end date and the new start date fill the
            // filler's slots.
            val newSit = new PowerSupplySituationInput(
              None, None, None, powerSupplySituationInput.idPowerSupply, Some(2), None, sit.situationEndDate,
              powerSupplySituationInput.situationDate, None, None, None, None, None
            )
            createWithConnection(newSit, login)
          }
        })
        // Returns the new row's id and row count. The results of the closing update and of the
        // filler insert are discarded.
        createWithConnection(powerSupplySituationInput, login)
      }
      else (situation.get.idPowerSupplySituation, 0)
    }
  }

  /**
   * Returns the assigned id together with the executeUpdate count, which is 1 when the row is
   * inserted.
   */
  override def createWithConnection(powerSupplySituationInput: PowerSupplySituationInput, login: String)
                          (implicit c: Connection): (Int, Int) = {

    // Next id is the current maximum plus one; coalesce gives 1 on an empty table, and
    // getOrElse(1) covers a missing row. In a transaction, the lock makes concurrent creates wait
    // for each other, so none reads a max already taken.
    SQL"select pg_advisory_xact_lock(hashtext('mat_batteries_situations'))".execute()
    val id = SQL"""SELECT coalesce(max(idbatteriesituation)+1, 1) as id FROM mat_batteries_situations"""
      .as(SqlParser.scalar[Int].singleOpt).getOrElse(1)

    // Optional dates become NULL when None. datemaj is taken from the application clock, not from
    // the database.
    val result = SQL"""INSERT INTO mat_batteries_situations (idbatteriesituation, codesite, typesite,
                   libellesite, idbatterie, codeetat, commentaire, datesituation, datefinsituation,codecampagne,codeevenement, codegestionnaire, loginmaj, datemaj)
               VALUES (
                  $id,
                  ${powerSupplySituationInput.siteCode},
                  ${powerSupplySituationInput.siteType},
                  ${powerSupplySituationInput.siteName},
                  ${powerSupplySituationInput.idPowerSupply},
                  ${powerSupplySituationInput.statusCode},
                  ${powerSupplySituationInput.comment},
                  ${powerSupplySituationInput.situationDate.map(_.toDate)},
                  ${powerSupplySituationInput.situationEndDate.map(_.toDate)},
                  ${powerSupplySituationInput.campaignCode},
                  ${powerSupplySituationInput.eventCode},
                  ${powerSupplySituationInput.administratorCode},
                  $login,
                  ${DateTime.now.toDate}
            )""".executeUpdate()

    (id, result)
  }

  /**
   * Runs updateWithConnection on a fresh connection, outside any transaction.
   */
  override def update(powerSupplySituation: PowerSupplySituation, login: String): Int = {
    database.withConnection{ implicit c =>
      updateWithConnection(powerSupplySituation, login)
    }
  }

  /**
   * Every column is overwritten, keyed by the primary key, so fields left None become NULL.
   * Returns 0 when no row has that id.
   */
  override def updateWithConnection(powerSupplySituation: PowerSupplySituation, login: String)(implicit c: Connection): Int = {
    SQL"""UPDATE mat_batteries_situations SET
               codesite = ${powerSupplySituation.siteCode},
               typesite = ${powerSupplySituation.siteType},
               libellesite = ${powerSupplySituation.siteName},
               idbatterie = ${powerSupplySituation.idPowerSupply},
               codeetat = ${powerSupplySituation.statusCode},
               commentaire = ${powerSupplySituation.comment},
               datesituation = ${powerSupplySituation.situationDate.map(_.toDate)},
               datefinsituation = ${powerSupplySituation.situationEndDate.map(_.toDate)},
               codecampagne = ${powerSupplySituation.campaignCode},
               codeevenement = ${powerSupplySituation.eventCode},
               codegestionnaire = ${powerSupplySituation.administratorCode},
               loginmaj = $login,
               datemaj = ${DateTime.now.toDate}
            WHERE idbatteriesituation = ${powerSupplySituation.idPowerSupplySituation}""".executeUpdate()
  }

  override def delete(id: Int): Int = {
    database.withConnection{ implicit c =>
      // The battery id is read before the delete because the row is gone afterwards.
      val idPowerSupply = SQL"""SELECT idbatterie FROM mat_batteries_situations WHERE idbatteriesituation=$id""".as(SqlParser.scalar[Int].singleOpt)
      val res = SQL"""DELETE FROM mat_batteries_situations WHERE idbatteriesituation = $id""".executeUpdate()
      if(idPowerSupply.isDefined) {
        // Clears the end date of the battery's remaining rows at their latest date, which undoes
        // the closing that create performed. If several rows tie on that date, all of them are
        // reopened; if no rows remain, nothing changes.
        SQL"""
                    UPDATE mat_batteries_situations
                    SET datefinsituation = null
                    WHERE idbatterie = ${idPowerSupply.get}
                      and datesituation = (select max(datesituation) from mat_batteries_situations where idbatterie = ${idPowerSupply.get})
                """.executeUpdate()
      }
      // Number of rows deleted, or 0 for an unknown id, in which case the reopening step is
      // skipped.
      res
    }
  }
}
