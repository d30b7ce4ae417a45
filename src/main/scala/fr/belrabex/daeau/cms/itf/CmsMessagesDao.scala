package fr.belrabex.daeau.cms.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.cms.anorms.AnormCmsMessagesDao
import fr.belrabex.daeau.cms.domain.CmsMessage

/**
 * Guice uses this annotation to bind the trait to AnormCmsMessagesDao when no explicit binding is
 * configured.
 */
@ImplementedBy(classOf[AnormCmsMessagesDao])
trait CmsMessagesDao {
  /**
    * get active message liked to a specific cms
    * @param id of the cms
    * @return all message essociated to the cms
    */
  def getCMSMessages(id: Long) : Seq[CmsMessage]
  /**
    * get active message liked to a specific cms
    * @param id of the cms
    * @return all message essociated to the cms
    */
  def getCMSMessagesWC(id: Long)(implicit c: Connection) : Seq[CmsMessage]

  /**
    * add a message to a cms
    * @param cmsId the message is linked to
    * @param message the message
    * @param author of the message
    * @return if the request is successful
    */
  def addCMSMessage(cmsId: Long, message: String, author: Option[String]): (Int, Long)

  /**
    * archive a message
    * @param messageId id of the message
    * @return if the request is successful
    */
  def archiveCMSMessage(messageId: Long): Int

  /**
   * Runs on the caller's connection, so the delete commits or rolls back with the caller's
   * transaction. Returns the number of deleted rows.
   */
  def deleteCMSMessagesWC(idCms : Long)(implicit c: Connection) : Int
}
