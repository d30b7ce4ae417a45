/*
 * Integer status codes for CMS send logs: ongoing, sent or error.
 */
package fr.belrabex.daeau.log.constants

object CmsSendLogContant {
  val STATUS_ONGOING: Int = 0
  val STATUS_SENDED: Int = 1
  val STATUS_ERROR: Int = 2
}
