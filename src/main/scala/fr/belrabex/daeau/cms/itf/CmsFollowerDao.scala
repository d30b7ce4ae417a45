package fr.belrabex.daeau.cms.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.cms.anorms.AnormCmsFollowerDao

/**
 * Guice uses this annotation to bind the trait to AnormCmsFollowerDao when no explicit binding is
 * configured.
 */
@ImplementedBy(classOf[AnormCmsFollowerDao])
trait CmsFollowerDao {

  /**
    * Get the user declared that the cms is OK
    * @param id of the cms
    * @return a list of user
    */
  def getCMSFollowers(id : Long) : Seq[String]

  /**
   * Get the user declared that the cms is OK
   * @param id of the cms
   * @return a list of user
   */
  def getCMSFollowersWC(id : Long)(implicit c : Connection) : Seq[String]

  /**
    * Add a new user that declared a cms is OK
    * @param login user that have check the cms
    * @param cmsId number of the cms
    * @return
    */
  def addCMSFollower(login : String, cmsId : Long) : Int

  /**
    * Remove user of a cms
    * @param login user login
    * @param cmsId cms id
    * @return the number of deleted row on the database
    */
  def deleteCMSFollower(login : String, cmsId : Long) : Int

}
