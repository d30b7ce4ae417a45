/*
 * Reads, upserts and deletes rows of agri_matrice_ref through Anorm. Each operation has a WC form
 * that runs on a connection the caller passes. It also has a plain form that takes a connection
 * from the injected Database and delegates to the WC form. The two batch forms open a transaction
 * instead of a plain connection, so their rows are written or removed all together or not at all.
 * Lookups filter on one key column, or on all five key columns for get.
 */
package fr.belrabex.daeau.territory.matrix.anorms

import java.sql.Connection

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.territory.matrix.itf.MatriceRefDao
import fr.belrabex.daeau.territory.matrix.model.MatriceRefData
import javax.inject.Inject
import play.api.db.Database

/**
 * The crop / indicator matrix referential, in table agri_matrice_ref whose key is (cid,
 * departement, type_succession, mcid, iid).
 */
class AnormMatriceRefDao @Inject()(implicit database: Database) extends MatriceRefDao {
  /**
   * count(*) always yields exactly one row, so single cannot fail here; an empty table gives 0.
   */
  override def getCount(): Long = database.withConnection { implicit c =>
    SQL"select count(*) from agri_matrice_ref".as(scalar[Long].single)
  }

  /**
   * withConnection holds the connection only for this one query and releases it when the block
   * returns.
   */
  override def get(cultureId: Long, department: String, typeSuccession: Int, driveModeId: Int, indicatorId: Int): Option[MatriceRefData] =
    database.withConnection { implicit c =>
      getWC(cultureId, department, typeSuccession, driveModeId, indicatorId)
    }

  /**
   * All five key columns are bound, so at most one row can match. singleOpt gives None when the
   * combination is absent.
   */
  override def getWC(cultureId: Long, department: String, typeSuccession: Int, driveModeId: Int, indicatorId: Int)(implicit c: Connection): Option[MatriceRefData] =
    SQL"""select * from agri_matrice_ref where cid = $cultureId and departement = $department
          and type_succession = $typeSuccession and mcid = $driveModeId and iid = $indicatorId""".as(MatriceRefData.parser.singleOpt)

  override def getByCulture(cid: Long): Seq[MatriceRefData] = database.withConnection { implicit c =>
    getByCultureWC(cid)
  }

  override def getByCultureWC(cid: Long)(implicit c: Connection): Seq[MatriceRefData] =
    // This query and the other single-column lookups below have no order by, so their rows come
    // back in no fixed order.
    SQL"select * from agri_matrice_ref where cid = $cid".as(MatriceRefData.parser.*)

  override def getByDepartment(department: String): Seq[MatriceRefData] = database.withConnection { implicit c =>
    getByDepartmentWC(department)
  }

  override def getByDepartmentWC(department: String)(implicit c: Connection): Seq[MatriceRefData] =
    SQL"select * from agri_matrice_ref where departement = $department".as(MatriceRefData.parser.*)

  override def getBySuccession(typeSuccession: Int): Seq[MatriceRefData] = database.withConnection { implicit c =>
    getBySuccessionWC(typeSuccession)
  }

  override def getBySuccessionWC(typeSuccession: Int)(implicit c: Connection): Seq[MatriceRefData] =
    SQL"select * from agri_matrice_ref where type_succession = $typeSuccession".as(MatriceRefData.parser.*)

  override def getByDriveMode(driveModeId: Int): Seq[MatriceRefData] = database.withConnection { implicit c =>
    getByDriveModeWC(driveModeId)
  }

  override def getByDriveModeWC(driveModeId: Int)(implicit c: Connection): Seq[MatriceRefData] =
    SQL"select * from agri_matrice_ref where mcid = $driveModeId".as(MatriceRefData.parser.*)

  override def getByIndicator(indicatorId: Int): Seq[MatriceRefData] = database.withConnection { implicit c =>
    getByIndicatorWC(indicatorId)
  }

  override def getByIndicatorWC(indicatorId: Int)(implicit c: Connection): Seq[MatriceRefData] =
    SQL"select * from agri_matrice_ref where iid = $indicatorId".as(MatriceRefData.parser.*)

  override def getAll(): Seq[MatriceRefData] = database.withConnection { implicit c =>
    getAllWC()
  }

  override def getAllWC()(implicit c: Connection): Seq[MatriceRefData] =
    // Only getAllWC sorts, by the full key, so repeated calls list the rows in the same order.
    SQL"select * from agri_matrice_ref order by cid, departement, type_succession, mcid, iid".as(MatriceRefData.parser.*)

  override def insertOrUpdate(matriceRefData: MatriceRefData): Int = database.withConnection { implicit c =>
    insertOrUpdateWC(matriceRefData)
  }

  /**
   * Each call returns 1 whether the row was inserted or updated, because PostgreSQL counts the
   * affected row in both cases.
   */
  override def insertOrUpdateWC(matriceRefData: MatriceRefData)(implicit c: Connection): Int =
    // Upsert on the table's unique key; an existing row only gets the new value.
    SQL"""INSERT INTO agri_matrice_ref (cid, departement, type_succession, mcid, iid, valeur)
          VALUES (${matriceRefData.cultureId}, ${matriceRefData.department}, ${matriceRefData.typeSuccession},
                  ${matriceRefData.driveModeId}, ${matriceRefData.indicatorId}, ${matriceRefData.value})
          ON CONFLICT (cid, departement, type_succession, mcid, iid)
          DO UPDATE SET valeur = EXCLUDED.valeur""".executeUpdate()

  /**
   * withTransaction commits only when every upsert succeeds. The first exception rolls back the
   * whole batch and propagates to the caller.
   */
  override def insertOrUpdateMultiple(matriceRefDatas: Seq[MatriceRefData]): Int = database.withTransaction { implicit c =>
    insertOrUpdateMultipleWC(matriceRefDatas)
  }

  override def insertOrUpdateMultipleWC(matriceRefDatas: Seq[MatriceRefData])(implicit c: Connection): Int =
    // Sums the per-row counts, so a batch of n rows gives n. A key repeated in the Seq is upserted
    // twice, counted twice, and the last value wins.
    matriceRefDatas.map(insertOrUpdateWC).sum

  override def delete(matriceRefData: MatriceRefData): Int = database.withConnection { implicit c =>
    deleteWC(matriceRefData)
  }

  /**
   * Deletes by the full key and ignores value. It gives 1 when the row exists and 0 otherwise.
   */
  override def deleteWC(matriceRefData: MatriceRefData)(implicit c: Connection): Int =
    SQL"""DELETE FROM agri_matrice_ref where cid = ${matriceRefData.cultureId}
          and departement = ${matriceRefData.department}
          and type_succession = ${matriceRefData.typeSuccession}
          and mcid = ${matriceRefData.driveModeId}
          and iid = ${matriceRefData.indicatorId}""".executeUpdate()

  /**
   * Same all-or-nothing transaction rule as insertOrUpdateMultiple.
   */
  override def deleteMultiple(matriceRefDatas: Seq[MatriceRefData]): Int = database.withTransaction { implicit c =>
    deleteMultipleWC(matriceRefDatas)
  }

  override def deleteMultipleWC(matriceRefDatas: Seq[MatriceRefData])(implicit c: Connection): Int =
    // Rows that are already absent add 0, and a repeated key deletes only once. The total can
    // therefore be lower than the size of the Seq.
    matriceRefDatas.map(deleteWC).sum
}
