/*
 * Reads and writes rows of the agri_rpg_explorer table with Anorm on a Play Database. Each query
 * has two forms: a plain method that borrows a connection from the injected database, and a WC
 * variant that takes an implicit Connection so callers can chain several calls on one connection
 * or transaction. Reads map rows through DataRPG.parser. Upserts and deletes both identify a row
 * by five columns: id_rpg_explorer, annee, departement, code_rpg and type_succession.
 */
package fr.belrabex.daeau.referentials.cultures.anorms

import java.sql.Connection

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.referentials.cultures.itf.RPGDao
import fr.belrabex.daeau.referentials.cultures.model.DataRPG
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

class AnormRPGDao @Inject()(implicit database : Database) extends RPGDao {
  override def getCount(): Long = database.withConnection { implicit c =>
    // scalar[Long].single requires exactly one result row, which count(*) always returns.
    SQL"select count(*) from agri_rpg_explorer".as(scalar[Long].single)
  }

  override def getAll(year : Int): Seq[DataRPG] = database.withConnection { implicit c =>
    getAllWC(year)
  }

  override def getAllWC(year: Int)(implicit c : Connection): Seq[DataRPG] = {
    // Filters like getByYearWC but sorts by the key columns, so repeated calls list rows in a
    // stable order.
    SQL"select * from agri_rpg_explorer where annee=$year order by id_rpg_explorer, annee, departement, code_rpg, type_succession".as(DataRPG.parser.*)
  }

  override def getByParcel(idParcel : Long): Seq[DataRPG] = database.withConnection { implicit c =>
    getByParcelWC(idParcel)
  }

  override def getByParcelWC(idParcel: Long)(implicit c : Connection): Seq[DataRPG] = {
    // The parcel id alone is not the row key, so one id can match several rows across years,
    // departments, codes or successions.
    SQL"select * from agri_rpg_explorer where id_rpg_explorer = $idParcel".as(DataRPG.parser.*)
  }

  override def getByYear(year : Int): Seq[DataRPG] = database.withConnection { implicit c =>
    getByYearWC(year)
  }

  override def getByYearWC(year : Int)(implicit c : Connection): Seq[DataRPG] = {
    SQL"select * from agri_rpg_explorer where annee = $year".as(DataRPG.parser.*)
  }

  override def getByDepartment(department : String): Seq[DataRPG] = database.withConnection { implicit c =>
    getByDepartmentWC(department)
  }

  override def getByDepartmentWC(department : String)(implicit c : Connection): Seq[DataRPG] = {
    SQL"select * from agri_rpg_explorer where departement = $department".as(DataRPG.parser.*)
  }

  override def getByCultureRPG(codeRPG : String): Seq[DataRPG] = database.withConnection { implicit c =>
    getByCultureRPGWC(codeRPG)
  }

  override def getByCultureRPGWC(codeRPG : String)(implicit c : Connection): Seq[DataRPG] = {
    SQL"select * from agri_rpg_explorer where code_rpg = $codeRPG".as(DataRPG.parser.*)
  }

  override def insertOrUpdate(dataRPG : DataRPG) : Int = database.withConnection { implicit c =>
    insertOrUpdateWC(dataRPG)
  }

  /**
   * datemaj is stamped with the current time at the call, not taken from dataRPG.
   */
  override def insertOrUpdateWC(dataRPG : DataRPG)(implicit c : Connection) : Int = {
    // ON CONFLICT needs a unique constraint on these five columns; a key clash updates the other
    // four columns instead of failing, so the count is 1 whether the row was inserted or updated.
    SQL"""INSERT INTO agri_rpg_explorer (
                id_rpg_explorer,
                annee,
                departement,
                code_rpg,
                type_succession,
                surface,
                datemaj,
                loginmaj,
                id_parcelle_rpg
            )
            VALUES(${dataRPG.idRPGExplorer}, ${dataRPG.year}, ${dataRPG.department}, ${dataRPG.codeRPG}, ${dataRPG.typeSuccession},
                ${dataRPG.area}, ${new DateTime().toDate}, ${dataRPG.usermaj}, ${dataRPG.idRPG})
            ON CONFLICT (
                id_rpg_explorer,
                annee,
                departement,
                code_rpg,
                type_succession
            )
                DO
            UPDATE SET surface = EXCLUDED.surface, datemaj = EXCLUDED.datemaj, loginmaj = EXCLUDED.loginmaj, id_parcelle_rpg = EXCLUDED.id_parcelle_rpg;""".executeUpdate()
  }

  /**
   * Runs one upsert statement per element on a single connection and sums the counts, so three
   * rows give 3 and an empty sequence gives 0.
   */
  def insertOrUpdateMultiple(datasRPG : Seq[DataRPG]) : Int = database.withConnection { implicit c =>
    datasRPG.map(d => insertOrUpdateWC(d)).sum
  }

  def insertOrUpdateMultipleWC(datasRPG : Seq[DataRPG])(implicit c : Connection) : Int =
    datasRPG.map(insertOrUpdateWC).sum

  /**
   * withTransaction commits when deleteWC returns and rolls back if it throws.
   */
  def delete(dataRPG: DataRPG): Int = database.withTransaction { implicit c =>
    deleteWC(dataRPG)
  }

  /**
   * All five key columns must match, so the result is 0 when no such row exists.
   */
  def deleteWC(dataRPG: DataRPG)(implicit c : Connection): Int =
    SQL""" DELETE from agri_rpg_explorer where
                id_rpg_explorer = ${dataRPG.idRPGExplorer}
                and annee = ${dataRPG.year}
                and departement = ${dataRPG.department}
                and code_rpg = ${dataRPG.codeRPG}
                and type_succession = ${dataRPG.typeSuccession}
           """.executeUpdate()
}
