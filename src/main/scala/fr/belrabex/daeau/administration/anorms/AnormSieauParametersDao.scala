/*
 * Reads one setting value from the parametres table by its identifiant.
 */
package fr.belrabex.daeau.administration.anorms

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.administration.itf.SieauParametersDao
import javax.inject.Inject
import play.api.db.Database

class AnormSieauParametersDao @Inject()(database: Database) extends SieauParametersDao {

  override def getValue(key: String): Option[String] = database.withConnection { implicit c =>
    // singleOpt gives None when no row matches and fails on several; flatten also turns a matching
    // row with a null valeur into None.
    SQL"select valeur from parametres where identifiant = $key"
      .as(get[Option[String]]("valeur").singleOpt)
      .flatten
  }
}
