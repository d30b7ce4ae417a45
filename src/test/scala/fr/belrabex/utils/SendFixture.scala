package fr.belrabex.utils

import anorm.SqlParser._
import anorm._
import fr.belrabex.TestInjector
import fr.belrabex.stubs.BackOfficeHttpStub
import play.api.db.Database

/** Settings rows, the back-office stand-in and the send log, shared by the mail and SMS tests. */
object SendFixture {

  /** Clears the send log and the mail/SMS settings, stores the given ones, then runs f with a stand-in
   *  back office that backoffice.url points at. */
  def withBackOffice(settings: (String, String)*)(f: BackOfficeHttpStub => Unit): Unit = {
    TestInjector.sql("delete from cms_envois",
      "delete from parametres where identifiant in ('smsSettings', 'smsToken', 'smsId', 'userSendEthicMail')")
    settings.foreach { case (key, value) =>
      TestInjector.sql(s"insert into parametres (identifiant, module, valeur) values ('$key', 'SIEAU', '$value')")
    }
    val stub = new BackOfficeHttpStub
    sys.props(WSUtil.BACKOFFICE_URL_PROPERTY) = stub.baseUrl
    try f(stub) finally { stub.stop(); sys.props -= WSUtil.BACKOFFICE_URL_PROPERTY }
  }

  /** (recipient, status, cms id, job execution id) of every send-log row, by recipient. */
  def sendLog(): Seq[(String, Int, Long, Option[Long])] = TestInjector.get(classOf[Database]).withConnection { implicit c =>
    SQL"select destinataire, statut, cmsid, jobexecutionid from cms_envois order by destinataire"
      .as((str(1) ~ int(2) ~ long(3) ~ get[Option[Long]](4)).map(flatten).*)
  }
}
