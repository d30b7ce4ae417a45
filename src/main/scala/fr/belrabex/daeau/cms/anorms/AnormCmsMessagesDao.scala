/*
 * Reads, adds, archives and deletes CMS messages in cms_messages using Anorm SQL over a Play
 * Database. Methods without the WC suffix open their own connection, while WC methods run on the
 * caller's implicit connection.
 */
package fr.belrabex.daeau.cms.anorms
import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.cms.domain.CmsMessage
import fr.belrabex.daeau.cms.itf.CmsMessagesDao
import org.joda.time.DateTime
import play.api.db.Database

class AnormCmsMessagesDao  @Inject() (database: Database) extends CmsMessagesDao{

  override def getCMSMessages(id: Long): Seq[CmsMessage] = database.withConnection { implicit c =>
      getCMSMessagesWC(id)
  }

  /**
   * Returns the messages of id and of any cms linked to it through cms_traduction in either
   * direction. The author is the contact's name when the login resolves to one, otherwise the raw
   * auteur. Distinct drops copies produced by several matching translation rows.
   */
  override def getCMSMessagesWC(id: Long)(implicit c: java.sql.Connection): Seq[CmsMessage] = SQL"""select distinct id, cmsid, message, archive, coalesce(ct.nom, cm.auteur) auteur, datemessage, datearchive
                from cms_messages cm
                         left join utilisateurs u on (u.login = cm.auteur)
                         left join contacts ct on (u.codecontact = ct.codecontact)
                         left join cms_traduction trad on (trad.idcms = $id or trad.idcmstraduit = $id)
                where cmsid in (select trad.idcms union select $id union select idcmstraduit from cms_traduction where idcms = trad.idcms);""".as(CmsMessage.parser.*)

  override def addCMSMessage(cmsId: Long, message: String, author: Option[String]): (Int, Long) = {
    database.withTransaction { implicit c =>
      // The next id is max + 1, or 1 on an empty table. It is returned alongside the inserted row
      // count. The table lock makes concurrent adds wait for each other, so none reads a max
      // already taken.
      SQL"lock table cms_messages in share row exclusive mode".execute()
      val nextId = SQL"select coalesce(max(id),0) + 1 from cms_messages".as(scalar[Long].single)
      val res = SQL"""insert into cms_messages (id, cmsid, message, auteur, datemessage)
                values (
                    $nextId,
                    $cmsId,
                    $message,
                    $author,
                    ${DateTime.now().toDate}
                )""".executeUpdate()
      (res, nextId)
    }
  }

  override def archiveCMSMessage(messageId: Long): Int = database.withConnection { implicit c =>
    val archive = SQL"select archive from cms_messages where id=$messageId".as(scalar[Boolean].singleOpt)
    // Toggles archiving: an archived message is restored with its date cleared, and any other
    // message is archived now. An unknown id counts as not archived, so the update matches no row
    // and returns 0.
    if (archive.getOrElse(false)) {
      SQL"update cms_messages set archive = false, datearchive = null where id=$messageId".executeUpdate()
    } else {
      SQL"update cms_messages set archive = true, datearchive = ${DateTime.now().toDate} where id=$messageId".executeUpdate()
    }
  }

  /**
   * Returns how many messages of that cms were removed, within the caller's connection.
   */
  override def deleteCMSMessagesWC(idCms: Long)(implicit c: java.sql.Connection): Int = {
    SQL"DELETE from cms_messages where cmsid = $idCms".executeUpdate()
  }
}
