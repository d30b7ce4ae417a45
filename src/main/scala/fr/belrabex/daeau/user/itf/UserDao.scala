/*
 * Contract for reading a user by login on a caller's connection, bound to AnormUserDao.
 */
package fr.belrabex.daeau.user.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.user.anorms.AnormUserDao
import fr.belrabex.daeau.user.model.User

@ImplementedBy(classOf[AnormUserDao])
trait UserDao {
  def getWC(login: String)(implicit c: Connection): Option[User]
}
