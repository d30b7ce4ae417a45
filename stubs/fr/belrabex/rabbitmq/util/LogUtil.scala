// Stand-in for the maker's messaging library fr.belrabex.rabbitmq, written from its callers only
// (MailUtils, SmsUtils, injected in some DAOs): it just logs.
package fr.belrabex.rabbitmq.util

import javax.inject.Inject
import play.api.Logger

class LogUtil @Inject()() {
  private val logger = Logger("fr.belrabex.rabbitmq")

  def info(message: String): Unit = logger.info(message)

  def error(message: String): Unit = logger.error(message)
}
