package fr.belrabex.daeau.log.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.log.anorms.AnormCmsSendLogDao
import fr.belrabex.daeau.log.model.CmsSendLog

@ImplementedBy(classOf[AnormCmsSendLogDao])
trait CmsSendLogDao {

  /**
   * Insert one send log
   * @return the number of inserted rows
   */
  def insert(cmsSendLog: CmsSendLog): Int

  /**
   * Insert several send logs in one transaction
   * @return the number of inserted rows
   */
  def insertAll(cmsSendLogs: Seq[CmsSendLog]): Int

  /**
   * Set the status of the send log found by its cms id, date and recipient
   * @return the number of updated rows
   */
  def updateStatus(cmsSendLog: CmsSendLog, status: Int): Int

  /**
   * Set the status of several send logs in one transaction
   * @return the number of updated rows
   */
  def updateAllStatus(cmsSendLogs: Seq[CmsSendLog], status: Int): Int
}
