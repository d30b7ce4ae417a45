/*
 * Reads and writes the crop-culture reference rows of table agri_cultures_rpg through Anorm, using
 * the injected Play Database. Each public method opens its own connection or transaction. getWC
 * runs on a connection the caller already holds, so a lookup can take part in a wider transaction.
 * Rows are mapped with CultureRPG.parser.
 */
package fr.belrabex.daeau.referentials.cultures.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.referentials.cultures.itf.CulturesRPGDao
import fr.belrabex.daeau.referentials.cultures.model.CultureRPG
import play.api.db.Database

class AnormCulturesRPGDao @Inject()(implicit database: Database) extends CulturesRPGDao {
  override def get(code: String): Option[CultureRPG] = {
    database.withTransaction {
      implicit c => getWC(code)
    }
  }

  override def getWC(code: String)(implicit c: Connection): Option[CultureRPG] = {
    // singleOpt gives None when no row has this code, and limit 1 keeps it from failing when
    // several rows share one code.
    SQL"""select * from agri_cultures_rpg where code=$code limit 1""".as(CultureRPG.parser.singleOpt)
  }

  override def insert(cultureRPG: CultureRPG): Option[String] = {
    database.withConnection { implicit c =>
      SQL"""INSERT INTO agri_cultures_rpg(code, nom)
                VALUES (${cultureRPG.code}, ${cultureRPG.name})""".executeUpdate()
      // The code is returned as passed in; the row count from executeUpdate is not checked.
      Some(cultureRPG.code)
    }
  }
  override def getAll(): Seq[CultureRPG] = {
    database.withConnection {
      implicit c =>
        SQL"""select * from agri_cultures_rpg""".as(CultureRPG.parser.*)
    }
  }

  override def update(cultureRPG: CultureRPG): Int = {
    database.withConnection { implicit c =>
      // Returns the row count from executeUpdate, which is 0 when no row has that code.
      SQL"""update agri_cultures_rpg set
                 nom = ${cultureRPG.name}
                 where code = ${cultureRPG.code}""".executeUpdate()
    }
  }

  // Also removes the links pointing to this culture; returns the total number of deleted rows
  override def delete(code: String): Int = {
    // Both deletes run in one transaction, so they are committed together; for example, one
    // culture row and three link rows gives 4.
    database.withTransaction { implicit c =>
      SQL""" DELETE from agri_cultures_rpg where code = $code""".executeUpdate() +
        SQL""" DELETE from agri_lien_cultures_rpg where code_rpg = $code""".executeUpdate()
    }
  }
}
