/*
 * Declares data access for contributors, which Guice binds to AnormContributorsDao. It covers bulk
 * creation of light contributors, updates from a ContributorInput, synchronisation from SANDRE
 * lists, and lookups by name, email, phone or mnemonic. It also covers deletion, code replacement
 * and the producer, laboratory and determinator lists. Most write methods take the acting user for
 * the update columns.
 */
package fr.belrabex.daeau.referentials.contributor.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.contributor.anorms.AnormContributorsDao
import fr.belrabex.daeau.referentials.contributor.domain.ContributorInput
import fr.belrabex.daeau.referentials.contributor.model._

@ImplementedBy(classOf[AnormContributorsDao])
trait ContributorsDao {

  def createContributors(contributors: Seq[ContributorLight], user: Option[String]): Seq[ContributorLight]

  def update(id: Long, contributor: ContributorInput, user: Option[String]): Int

  /**
   * Returns (updated, inserted).
   */
  def synchro(listIntervenant: Seq[ContributorSandre], insertandupdate: Boolean, user: Option[String]): (Int, Int)

  def existMyCommune(commune: String, cp: String): Boolean

  def insertWithId(contributor: Contributor, user: Option[String]): Contributor

  def findStationContributors(id: Int, linkTable: String, codeDefinition: String): Seq[Contributor]

  def getAll(): Seq[Contributor]

  def getCount(): Int

  def getProducers(): Seq[Contributor]

  def getLaboratories(): Seq[Contributor]

  def getDeterminators(): Seq[Contributor]

  def updateLocalisation(user: String, id: String, x: Double, y: Double, projection: Double): Int

  def delete(code: Int): Int

  def getCountDelete(code: Int): Int

  def replace(code: Int, newCode: Int): Int

  def existByMmemonique(mmeno: String): Boolean

  def existByNomAndEmailAndTel(name: String, email: Option[String], tel: Option[String]): Boolean

  /**
   * Returns the matching contributor's code, while the matching exist method only tells whether
   * such a contributor is there.
   */
  def getByNomAndEmailAndTel(name: String, email: Option[String], tel: Option[String]): Option[Long]

  def existByNom(name: String): Boolean

  /**
   * Same split as above: this returns the code for a name, and existByNom returns only a Boolean.
   */
  def getByNom(name: String): Option[Long]

  def insertLigth(name: String, user: String, jobExecutionId: Option[Long]): Int

  def getContributorsTable(input: ContributorTableInput): Seq[ContributorTableLine]

  def updateAdres(req: String, siret: String): Int
}
