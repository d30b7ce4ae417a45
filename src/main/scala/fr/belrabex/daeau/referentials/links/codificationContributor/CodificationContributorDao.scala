package fr.belrabex.daeau.referentials.links.codificationContributor

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormCodificationContributorDao])
trait CodificationContributorDao {
  /**
   * Replaces the codifications of the contributor by the given ones and returns the number of
   * codifications written. An empty list deletes them all.
   */
  def updateCodificationContributorsWC(contributorCode: Long, codifications: Seq[CodificationContributor])(implicit c: Connection): Int
}
