package fr.belrabex.daeau.cms.anorms

import java.sql.Connection

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.cms.itf.CmsFollowerDao
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

class AnormCmsFollowerDao @Inject() (database: Database) extends CmsFollowerDao {

  override def getCMSFollowers(id: Long): Seq[String] = database.withConnection { implicit c =>
    getCMSFollowersWC(id)
  }

  override def getCMSFollowersWC(id: Long)(implicit c: Connection): Seq[String] = {
    // Returns an empty Seq when the cms has no followers.
    SQL"select login from cms_abonnes where cmsid = $id".as(scalar[String].*)
  }

  /**
   * The id lookup and the insert share one transaction; the result is the inserted row count.
   * The table lock makes concurrent adds wait for each other, so none reads a max already taken.
   */
  override def addCMSFollower(login: String, cmsId: Long): Int = database.withTransaction { implicit c =>
    SQL"lock table cms_abonnes in share row exclusive mode".execute()
    val nextId =
      // Next id is the maximum plus one; coalesce makes an empty table start at 1.
      SQL"select coalesce(max(id),0) + 1 from cms_abonnes".as(scalar[Long].single)

    SQL"""insert into cms_abonnes (id, cmsid, login, dateabonnement)
                values (
                    $nextId,
                    $cmsId,
                    $login,
                    ${DateTime.now().toDate}
                )""".executeUpdate()
  }

  /**
   * Returns 0 when that login does not follow this cms.
   */
  override def deleteCMSFollower(login: String, cmsId: Long): Int = database.withConnection { implicit c =>
    SQL"delete from cms_abonnes where cmsid = $cmsId and login=$login".executeUpdate()
  }
}
