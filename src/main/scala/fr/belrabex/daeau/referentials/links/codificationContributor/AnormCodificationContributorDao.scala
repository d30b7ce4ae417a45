/*
 * Replaces the codification rows of one contributor in intervenants_codifications, on the caller's
 * connection. It first deletes all of that contributor's rows, then inserts the given ones.
 */
package fr.belrabex.daeau.referentials.links.codificationContributor

import java.sql.Connection

import anorm._
import javax.inject.Inject
import play.api.db.Database

class AnormCodificationContributorDao @Inject()(database: Database) extends CodificationContributorDao {

  override def updateCodificationContributorsWC(contributorCode: Long, codifications: Seq[CodificationContributor])(implicit c: Connection): Int = {
    // The number of deleted rows is dropped from the result, so the sum counts inserts only. For
    // example, three codifications give 3, however many rows were deleted.
    SQL"delete from intervenants_codifications where codeintervenant = $contributorCode".executeUpdate()
    // The rows take the contributor given here, whatever contributorCode the codifications carry.
    codifications.map(codification =>
      SQL"""insert into intervenants_codifications(codeintervenant, typecodification, codification)
            values ($contributorCode, ${codification.codificationType}, ${codification.codification})""".executeUpdate()
    ).sum
  }
}
