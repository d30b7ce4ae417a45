/*
 * Fetches the utilisateurs row of a login on the caller's connection, or None when no row has that
 * login.
 */
package fr.belrabex.daeau.user.anorms

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.user.itf.UserDao
import fr.belrabex.daeau.user.model.User
import javax.inject.Inject
import play.api.db.Database

class AnormUserDao @Inject()(database: Database) extends UserDao {
  override def getWC(login: String)(implicit c: Connection): Option[User] =
    SQL"select * from utilisateurs where login = $login".as(User.parser.singleOpt)
}
