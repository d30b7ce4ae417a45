// Anorm implementation of ContributorsDao over the intervenants table: creation (light, with a
// given id, from SANDRE with or without a contact), reads and lookups, updates, SANDRE
// synchronisation, and the deletion or replacement of a contributor code together with the count
// of the rows of other tables that still reference it.
package fr.belrabex.daeau.referentials.contributor.anorms

import java.sql.Connection

import fr.belrabex.daeau.referentials.contributor.domain.ContributorInput
import fr.belrabex.daeau.referentials.contributor.itf.ContributorsDao
import fr.belrabex.daeau.referentials.contributor.model._
import fr.belrabex.daeau.referentials.links.codificationContributor.CodificationContributorDao
import fr.belrabex.rabbitmq.util.LogUtil
import javax.inject.Inject
import anorm._
import anorm.SqlParser._
import org.joda.time.DateTime
import play.api.db.Database

import scala.util.Try

/**
 * Dependencies are implicit constructor parameters. Public methods borrow connections from
 * database. Methods ending in WC, and the other methods that take an implicit Connection, run on
 * the caller's connection so that callers can group them into one transaction.
 * codificationContributorDao is called from update and deleteContributor.
 */
class AnormContributorsDao @Inject() ()(implicit database: Database,
                                      logUtil: LogUtil, codificationContributorDao: CodificationContributorDao) extends ContributorsDao {
  /**
   * All contributors are inserted in one transaction on one connection. Each createContributorWC
   * call therefore sees the rows inserted before it, and the codes come out consecutive: with a
   * table max of 10, three contributors get 11, 12 and 13. If any insert throws, withTransaction
   * rolls back the whole batch and nothing is returned. An empty Seq runs no statement and returns
   * an empty Seq.
   */
  override def createContributors(contributors: Seq[ContributorLight], user: Option[String]): Seq[ContributorLight] = {
    database.withTransaction{ implicit c =>
      contributors.map(ct =>  createContributorWC(ct, user))
    }
  }

  /**
   * Inserts the contributor under the next code (max + 1, or 1 on an empty table), like insertLigth,
   * and returns it with that code as id.
   */
  def createContributorWC(ct: ContributorLight, user: Option[String])(implicit c: Connection): ContributorLight = {
    // max() over an empty table is NULL, so coalesce falls back to 1. With a current max of 41 the
    // new code is 42. The aggregate always yields exactly one row, so single cannot fail on row
    // count.
    val id = SQL"SELECT coalesce(max(codeintervenant)+1, 1) FROM intervenants".as(scalar[Int].single)
    // The database clock sets both datecreation and datemaj. The same user is written as auteur
    // and loginmaj, and a None user binds as NULL. Only name, siret and codesandre come from the
    // input; the other columns keep their table defaults.
    SQL"""insert into intervenants(codeintervenant, nom, siret, codesandre, datecreation, auteur, loginmaj, datemaj)
          values ($id, ${ct.name}, ${ct.siret}, ${ct.sandre}, now(), $user, $user, now())""".executeUpdate()
    // Only the id changes in the returned copy. Any id the caller set on ct is replaced and is
    // never written as given.
    ct.copy(id = Some(id))
  }

  /**
   * The row is matched on codesandre when sandre is defined, otherwise on siret, otherwise nothing
   * runs and 0 is returned. The result is the number of rows the statement touched, which can be
   * more than 1 if several rows share the key. Every listed column is overwritten, so an input
   * field left as None stores NULL. Columns missing from the list, such as codesandre, codepostal
   * or boitelettre, keep their stored values.
   */
  def updateWithConnection(intervenant: ContributorSandre, user: Option[String])(implicit c: Connection): Int = {
    // The SANDRE code wins when both keys are present. In that case siret is rewritten from the
    // input rather than used to match.
    if (intervenant.sandre.isDefined)
      SQL"""update intervenants set
               siret=   ${intervenant.siret},
               nom = ${intervenant.name},
               statut= ${intervenant.status},
               datecreation=  ${intervenant.creationDate.map(_.toDate)},
               datemiseajour=  ${intervenant.updateDate.map(_.toDate)},
               auteur= ${intervenant.auteur},
               mnemonique= ${intervenant.mnemonique},
               complementadresse= ${intervenant.addressComplement},
               rue= ${intervenant.road},
               lieudit= ${intervenant.statePlace},
               ville = ${intervenant.city},
               departement= ${intervenant.department},
               commentaires=  ${intervenant.comments},
               domaines= ${intervenant.domain},
               email= ${intervenant.email},
               telephone= ${intervenant.phoneTel},
               telephone2=${intervenant.phoneTelSecond},
               fax= ${intervenant.fax},
               portable= ${intervenant.mobile},
               codecommune= ${intervenant.cityCode},
               codecedex= ${intervenant.cedexCode},
               referencesautres= ${intervenant.otherReference},
               jobexecutionid= ${intervenant.jobexecutionid},
               loginmaj= ${user},
               codegestionnaire=${intervenant.contributorCode},
               communedeleguee =${intervenant.cityCodeDelegate},
               codepostaldeleguee =${intervenant.postalCodeDelegate},
               datemaj=now()
                where codesandre =  ${intervenant.sandre}  """.executeUpdate()

    else if (intervenant.siret.isDefined)
      // This branch is reached only when sandre is empty. The column list is the same as in the
      // SANDRE branch, so a column added to one list must be added to the other as well.
      SQL"""update intervenants set
               siret=   ${intervenant.siret},
               nom = ${intervenant.name},
               statut= ${intervenant.status},
               datecreation=  ${intervenant.creationDate.map(_.toDate)},
               datemiseajour=  ${intervenant.updateDate.map(_.toDate)},
               auteur= ${intervenant.auteur},
               mnemonique= ${intervenant.mnemonique},
               complementadresse= ${intervenant.addressComplement},
               rue= ${intervenant.road},
               lieudit= ${intervenant.statePlace},
               ville = ${intervenant.city},
               departement= ${intervenant.department},
               commentaires=  ${intervenant.comments},
               domaines= ${intervenant.domain},
               email= ${intervenant.email},
               telephone= ${intervenant.phoneTel},
               telephone2=${intervenant.phoneTelSecond},
               fax= ${intervenant.fax},
               portable= ${intervenant.mobile},
               codecommune= ${intervenant.cityCode},
               codecedex= ${intervenant.cedexCode},
               referencesautres= ${intervenant.otherReference},
               jobexecutionid= ${intervenant.jobexecutionid},
               loginmaj= ${user},
               codegestionnaire=${intervenant.contributorCode},
               communedeleguee =${intervenant.cityCodeDelegate},
               codepostaldeleguee =${intervenant.postalCodeDelegate},
               datemaj=now()
                where siret =  ${intervenant.siret}  """.executeUpdate()
    else
      // A contributor with neither key cannot be matched, so no statement is sent and the caller
      // sees 0 updated rows.
      0
  }
  /**
   * The update runs on a plain connection rather than inside a transaction. It is a single
   * statement, so it commits on its own under the connection's default auto-commit.
   */
  def update(intervenant : ContributorSandre, user: Option[String]): Int = {
    database.withConnection { implicit c =>
      updateWithConnection(intervenant, user)
    }
  }

  /**
   * The contributor row and its codification links change in one transaction: if a codification
   * update throws, the row update is rolled back too. The result adds the intervenants rows
   * updated to the sum of the codification DAO results. For example, 1 row plus codification
   * results of 2 and 1 returns 4. The codifications are still processed when no contributor has
   * that id, so the total can be non-zero without a matching row.
   */
  override def update(id: Long, contributor: ContributorInput, user: Option[String]): Int = {
    database.withTransaction { implicit c =>
      // This is a full overwrite keyed by codeintervenant. Any ContributorInput field left as None
      // stores NULL, so callers must send the complete record, not just the changed fields.
      // datemaj is stamped by the database and loginmaj is set to the caller.
      SQL"""
                 update intervenants set
                 nom = ${contributor.name},
                 siret = ${contributor.siret},
                 codesandre = ${contributor.sandre},
                 datecreation = ${contributor.creationDate.map(_.toDate)},
                 statut = ${contributor.status},
                 datemiseajour = ${contributor.updateDate.map(_.toDate)},
                 auteur = ${contributor.auteur},
                 mnemonique = ${contributor.mnemonique},
                 boitelettre = ${contributor.postalBox},
                 complementadresse = ${contributor.addressComplement},
                 rue = ${contributor.road},
                 lieudit = ${contributor.statePlace},
                 ville = ${contributor.city},
                 departement = ${contributor.department},
                 commentaires = ${contributor.comments},
                 domaines = ${contributor.domain},
                 email = ${contributor.email},
                 telephone = ${contributor.phoneTel},
                 telephone2 = ${contributor.phoneTelSecond},
                 fax = ${contributor.fax},
                 portable = ${contributor.mobile},
                 codecommune = ${contributor.cityCode},
                 referencesautres = ${contributor.otherReference},
                 datedebutactivite = ${contributor.activityStartDate.map(_.toDate)},
                 datefinactivite = ${contributor.activityEndDate.map(_.toDate)},
                 representantlegal = ${contributor.legalRepresentative},
                 refusnewsletterdate = ${contributor.noNewsLetterDate.map(_.toDate)},
                 refusnewsletterlogin = ${contributor.noNewsLetterLogin},
                 identifiantinterne = ${contributor.internalIdentifier},
                 cedex = ${contributor.cedex},
                 typestructure = ${contributor.structureType},
                 codepostal = ${contributor.postalCode},
                 jobexecutionid = ${contributor.jobExecutionId},
                 loginmaj = ${user},
                 datemaj = now(),
                 codepays = ${contributor.countryCode},
                 x = ${contributor.x},
                 y = ${contributor.y},
                 typeprojection = ${contributor.projection},
                 codegestionnaire = ${contributor.contributorCode},
                 horairesPublic = ${contributor.publicSchedule},
                 horaires = ${contributor.schedule},
                 communedeleguee =${contributor.cityCodeDelegate},
                 codepostaldeleguee =${contributor.postalCodeDelegate}
                 where codeintervenant = ${id}""".executeUpdate() +
        contributor.link_codificationContributors.map(codification =>
          codificationContributorDao.updateCodificationContributorsWC(id, codification)
        ).sum
    }
  }


  /**
   * The fold returns (updated, inserted) counts for a batch processed in a single transaction, so
   * a failure on any entry rolls back the whole batch. Entries that are null, or that have neither
   * siret nor sandre, are skipped without counting. Example: with insertandupdate true, the list
   * [existing A, unknown B, C without keys] gives (1, 1). With insertandupdate false, the same
   * list gives (1, 0) and B is not written.
   */
  override def synchro(listIntervenant: Seq[ContributorSandre], insertandupdate: Boolean, user: Option[String]): (Int,Int) = {
    database.withTransaction { implicit c =>
      // result._1 counts contributors found and updated. result._2 counts new contributors
      // inserted.
      listIntervenant.foldLeft((0,0))((result, inter) => {
        if (inter != null && (inter.siret.isDefined || inter.sandre.isDefined)) {
          // sandre takes priority for this lookup, as in the mnemonique query and
          // updateWithConnection. The guard above makes siret.get reached only when siret is
          // defined.
          get(inter.sandre.getOrElse(inter.siret.get)) match {
            // The update counts as one however many rows updateWithConnection actually touched,
            // including zero.
            case Some(_) =>
              // The stored mnemonique is read with the same key updateWithConnection will match
              // on. When the stored value is present, it replaces the incoming one, so a
              // mnemonique already in the table survives the synchronisation. singleOpt makes this
              // read fail if several rows carry the key.
              val mnemo : Option[String] = if (inter.sandre.isDefined ) {
                SQL"SELECT mnemonique from intervenants where codesandre =  ${inter.sandre} ".as(scalar[String].singleOpt)
              } else {
                SQL"SELECT mnemonique from intervenants where siret =  ${inter.siret} ".as(scalar[String].singleOpt)
              }
              if (mnemo.isDefined) {
                // The copy only swaps the mnemonique. All other incoming fields still overwrite
                // the row, as described on updateWithConnection.
                updateWithConnection(inter.copy(mnemonique = mnemo), user)(c)
              } else {
                updateWithConnection(inter, user)(c)
              }
              (result._1 + 1, result._2)
            // The new code returned by insertWithConnection is discarded. Only the insert count
            // moves forward.
            case None if insertandupdate => insertWithConnection(inter, user)(c); (result._1, result._2 + 1)
            // Unknown contributors are ignored when insertandupdate is false, leaving both counts
            // unchanged.
            case None => result
          }
        } else {
          // Skipped entries pass the accumulator through unchanged.
          result
        }
      })
    }
  }


  /**
   * Inserts a full SANDRE contributor under the next free code and returns that code, not a row
   * count. The commune code is looked up from the commune name alone. scalar single throws when no
   * commune has that name, when several do, or when city is None, because nom = NULL matches
   * nothing. Under synchro, such a throw rolls back the whole batch.
   */
  def insertWithConnection(intervenant: ContributorSandre, user: Option[String])
                          (implicit c: Connection): Int = {
    // The aggregate returns exactly one row, so singleOpt is always Some and get cannot fail here.
    // The computation is the same as in createContributorWC.
    val id = SQL"SELECT coalesce(max(codeintervenant)+1, 1) FROM intervenants".as(scalar[Int].singleOpt).get

    // The input's cityCode is not consulted: codecommune always comes from this name lookup. This
    // differs from insertwithContactWC, which prefers cityCode.
    val codecommune = SQL" select codecommune from communes where nom = ${intervenant.city}"
      .as(scalar[String].single)

    // Values bind by position, so each one must stay at the same index as its column; codecommune
    // takes the looked-up code.
    SQL"""INSERT INTO intervenants(codeintervenant, siret, nom, statut, datecreation, datemiseajour, auteur,
                                                mnemonique,complementadresse, rue, lieudit, ville, departement, commentaires,
                                                domaines, email, telephone, codesandre, telephone2, fax, portable,
                                                codecedex, referencesautres ,codepostal,codecommune,codegestionnaire,
                                                jobexecutionid, loginmaj, datemaj, horairesPublic, horaires, communedeleguee, codepostaldeleguee)
            VALUES (
            $id,
            ${intervenant.siret},
            ${intervenant.name},
            ${intervenant.status},
            ${intervenant.creationDate.map(_.toDate)},
            ${intervenant.updateDate.map(_.toDate)},
            ${intervenant.auteur},
            ${intervenant.mnemonique},
            ${intervenant.addressComplement},
            ${intervenant.road},
            ${intervenant.statePlace},
            ${intervenant.city},
            ${intervenant.department},
            ${intervenant.comments},
            ${intervenant.domain},
            ${intervenant.email},
            ${intervenant.phoneTel},
            ${intervenant.sandre},
            ${intervenant.phoneTelSecond},
            ${intervenant.fax},
            ${intervenant.mobile},
            ${intervenant.cedexCode},
            ${intervenant.otherReference},
            ${intervenant.codepostal},
            $codecommune,
            ${intervenant.contributorCode},
            ${intervenant.jobexecutionid},
            $user,
            now(),
            ${intervenant.publicSchedule},
            ${intervenant.schedule},
            ${intervenant.cityCodeDelegate},
            ${intervenant.postalCodeDelegate}
           )""".executeUpdate()
    // The returned value is the code of the new row, which callers can use to reference it.
    id
  }

  /**
   * withConnection runs the two inserts without an explicit transaction, so under the default
   * auto-commit each one commits separately. If the contact insert throws, the contributor row
   * already written stays.
   */
  def insertwithContact(intervenant: ContributorSandre, user: Option[String]): Tuple2[Int,Int] = {
    database.withConnection(implicit c =>
      insertwithContactWC(intervenant, user))
  }

  /**
   * Returns true when the count is 0, that is, when no commune with this name matches the postal
   * code. Two checks apply. The first is a prefix test: in PostgreSQL, substring(x, 0, 3) keeps
   * the first 2 characters and substring(x, 0, 4) keeps the first 3. For example, postal code
   * 75001 against commune code 75056 compares 75 with 75 and matches. The second is an exact entry
   * in communes_cp. The union removes duplicate codes before counting.
   */
  override def existMyCommune(commune: String, cp: String) : Boolean = {
    database.withConnection(implicit c =>
      SQL"""      select count(codecommune) from (
	              select codecommune from communes where nom = $commune and (substring(codecommune,0,3) =substring($cp,0,3)  or substring(codecommune,0,4) =substring($cp,0,4))
	              union  select communes.codecommune from communes , communes_cp cc  where nom = $commune and cc.codecommune =communes.codecommune and codepostal =$cp
	              ) c """.as(scalar[Int].single)== 0)

  }
  /**
   * Both new codes are computed before any insert, each as max plus 1 (or 1) on its own table. The
   * contributor and the contact get the same resolved commune code. The method returns the pair
   * (contributor code, contact code). It runs on the caller's connection, so atomicity depends on
   * that connection.
   */
  def insertwithContactWC(intervenant: ContributorSandre, user: Option[String])
                                   (implicit c: Connection): Tuple2[Int,Int] = {
    val id = SQL"SELECT coalesce(max(codeintervenant)+1, 1) FROM intervenants".as(scalar[Int].singleOpt).get
    val idContact = SQL"SELECT coalesce(max(codecontact)+1, 1) FROM contacts".as(scalar[Int].singleOpt).get

    // An explicit cityCode takes priority. Otherwise the code is looked up from the city name
    // together with the postal code prefix. Without either, codecommune stays NULL.
    val codecommune = if (intervenant.cityCode.isDefined) {
      intervenant.cityCode
    }else if (intervenant.city.isDefined) {
      // The prefix test is the same as in existMyCommune (first 2 or 3 characters). Try turns
      // every failure into None: no match, several matches, or a missing codepostal whose get
      // throws inside the Try. The insert then proceeds with a NULL commune code.
      Try(SQL("select codecommune from communes where nom = {field} and (substring(codecommune,0,3) =substring({name},0,3)  or substring(codecommune,0,4) =substring({name},0,4))").on('field -> intervenant.city.get,'name -> intervenant.codepostal.get).as(scalar[String].single)).toOption
    }else{
      None
    }
    // codecommune sits after portable here, not after codepostal as in insertWithConnection. The
    // VALUES list follows that order, so both lists must be kept aligned when columns are added.
    SQL"""INSERT INTO intervenants(codeintervenant, siret, nom, statut, datecreation, datemiseajour, auteur,
                                            mnemonique,complementadresse, rue, lieudit, ville, departement, commentaires,
                                            domaines, email, telephone, codesandre, telephone2, fax, portable, codecommune,
                                            codecedex, referencesautres ,codepostal,codegestionnaire, jobexecutionid, loginmaj,
                                            datemaj, horairesPublic, horaires, communedeleguee, codepostaldeleguee)
                VALUES (
                $id,
                ${intervenant.siret},
                ${intervenant.name},
                ${intervenant.status},
                ${intervenant.creationDate.map(_.toDate)},
                ${intervenant.updateDate.map(_.toDate)},
                ${intervenant.auteur},
                ${intervenant.mnemonique},
                ${intervenant.addressComplement},
                ${intervenant.road},
                ${intervenant.statePlace},
                ${intervenant.city},
                ${intervenant.department},
                ${intervenant.comments},
                ${intervenant.domain},
                ${intervenant.email},
                ${intervenant.phoneTel},
                ${intervenant.sandre},
                ${intervenant.phoneTelSecond},
                ${intervenant.fax},
                ${intervenant.mobile},
                $codecommune,
                ${intervenant.cedexCode},
                ${intervenant.otherReference},
                ${intervenant.codepostal},
                ${intervenant.contributorCode},
                ${intervenant.jobexecutionid},
                $user,
                now(),
                ${intervenant.publicSchedule},
                ${intervenant.schedule},
                ${intervenant.cityCodeDelegate},
                ${intervenant.postalCodeDelegate}
               )""".executeUpdate()

    // The contact is built from the same input. The contributor's name becomes the contact's nom,
    // road becomes adresse, and comments becomes commentaire. raisonsociale and titre are used
    // only for this row.
    val resultContact = SQL"""INSERT INTO contacts(codecontact, commentaire, raisonsocial, titre, nom, adresse, codepostal, codecommune, email, telephone, fax, telportable, jobexecutionid, loginmaj,complementadresse, datemaj)
                VALUES (
                $idContact,
                ${intervenant.comments},
                ${intervenant.raisonsociale},
                ${intervenant.titre},
                ${intervenant.name},
                ${intervenant.road},
                ${intervenant.codepostal},
                $codecommune,
                ${intervenant.email},
                ${intervenant.phoneTel},
                ${intervenant.fax},
                ${intervenant.mobile},
                ${intervenant.jobexecutionid},
                $user,
                ${intervenant.addressComplement},
                now()
                   )""".executeUpdate()

      // A successful insert reports 1 row, so the pair normally carries the new contact code. If 0
      // rows were reported, 0 takes the contact code's place.
      if (resultContact > 0) (id, idContact)
      else (id,resultContact)
    }


  /**
   * The caller's contributor.id is written as the code, with no max plus 1, so a code already in
   * use makes the insert fail on a key constraint if one exists. datemaj comes from the
   * application clock (new DateTime) rather than the database's now(). The input object is
   * returned unchanged, without re-reading the row.
   */
  override def insertWithId(contributor: Contributor, user: Option[String]): Contributor = {
    database.withConnection { implicit c =>
      SQL"""INSERT INTO intervenants (codeintervenant, nom, siret, codesandre, datecreation, statut, datemiseajour, auteur, mnemonique,
        boitelettre, complementadresse, rue, lieudit, ville, departement, commentaires, domaines, email, telephone, telephone2, fax,
        portable, codecommune, referencesautres, codecedex, datedebutactivite, datefinactivite, representantlegal, refusnewsletterdate,
        refusnewsletterlogin, identifiantinterne, cedex, typestructure, codepostal, codepays, x, y, typeprojection, jobexecutionid,
        loginmaj, datemaj, horairesPublic, horaires, communedeleguee, codepostaldeleguee)
        VALUES (${contributor.id},${contributor.name},${contributor.siret},${contributor.sandre},
        ${contributor.creationDate.map(_.toDate)},${contributor.status},${contributor.updateDate.map(_.toDate)},
        ${contributor.auteur},${contributor.mnemonique},${contributor.postalBox},${contributor.addressComplement},
        ${contributor.road},${contributor.statePlace},${contributor.city},
        ${contributor.department},${contributor.comments},${contributor.domain},
        ${contributor.email},${contributor.phoneTel},${contributor.phoneTelSecond},${contributor.fax},
        ${contributor.mobile},${contributor.cityCode},${contributor.otherReference},
        ${contributor.cedexCode},${contributor.activityStartDate.map(_.toDate)},
        ${contributor.activityEndDate.map(_.toDate)},${contributor.legalRepresentative},${contributor.noNewsLetterDate.map(_.toDate)},
        ${contributor.noNewsLetterLogin},${contributor.internalIdentifier},${contributor.cedex},${contributor.structureType},
        ${contributor.postalCode},${contributor.countryCode},${contributor.x},${contributor.y},${contributor.projection},
        ${contributor.jobExecutionId},${user},${(new DateTime).toDate},${contributor.publicSchedule},${contributor.schedule},
        ${contributor.cityCodeDelegate},${contributor.postalCodeDelegate})""".executeUpdate()
    }
    contributor
  }

  /**
   * Returns every contributor linked to station id through the given link table. The id is bound
   * as a parameter, while the table and column names become part of the SQL text. Duplicate links
   * yield one contributor because the filter uses IN.
   */
  override def findStationContributors(id: Int, linkTable: String, codeDefinition: String): Seq[Contributor] = database.withConnection { implicit c =>
    // The link table and its column name are inlined as raw SQL
    SQL"select * from intervenants where codeintervenant in (select codeintervenant from #$linkTable where #$codeDefinition = $id)"
      .as(Contributor.parser.*)
  }

  /**
   * Finds the contributor whose siret or SANDRE code is the given code, on the caller's connection
   * (synchro's transaction, so it sees the rows the same batch has inserted). When several rows
   * carry the code, the one with the lowest codeintervenant is returned.
   */
  def get(code: String)(implicit c: Connection): Option[Contributor] = {
    // limit 1 keeps singleOpt from failing when several contributors share the code.
    SQL"select * from intervenants where siret = $code or codesandre = $code order by codeintervenant limit 1"
      .as(Contributor.parser.singleOpt)
  }

  /**
   * All rows of intervenants are loaded and parsed in one query, with no paging.
   */
  override def getAll(): Seq[Contributor] = database.withConnection { implicit c =>
    SQL"""
                select * from intervenants
            """.as(Contributor.parser.*)
  }

  /**
   * count(codeintervenant) skips rows whose code is NULL.
   */
  override def getCount(): Int = database.withConnection { implicit c =>
    SQL"select count(codeintervenant) from intervenants"
      .as(scalar[Int].single)
  }

  /**
   * The left join combined with the not-null filter keeps only operations whose producer exists in
   * intervenants. distinct collapses a producer that appears on many operations into one line, and
   * results are sorted by name.
   */
  override def getProducers(): Seq[Contributor] = database.withConnection { implicit c =>
    SQL"select distinct i.* from qualitometres_points_operations qpo left join intervenants i on(i.codeintervenant = qpo.codeproducteur) where i.codeintervenant is not null order by i.nom"
      .as(Contributor.parser.*)
  }

  /**
   * Same pattern as getProducers, but contributors are taken from the main laboratory of the
   * samples (prelevements.codelaboprincipal).
   */
  override def getLaboratories(): Seq[Contributor] = database.withConnection { implicit c =>
    SQL"select distinct i.* from prelevements p left join intervenants i on(i.codeintervenant = p.codelaboprincipal) where i.codeintervenant is not null order by i.nom"
      .as(Contributor.parser.*)
  }

  /**
   * Same pattern as getProducers, using the determinator column of
   * qualitometres_points_operations.
   */
  override def getDeterminators(): Seq[Contributor] = database.withConnection { implicit c =>
    SQL"select distinct i.* from qualitometres_points_operations qpo left join intervenants i on(i.codeintervenant = qpo.codedeterminateur) where i.codeintervenant is not null order by i.nom"
      .as(Contributor.parser.*)
  }

  /**
   * The id parameter is compared with siret, not codeintervenant, so every contributor with that
   * siret gets the new coordinates and the count of those rows is returned. loginmaj and datemaj
   * are left untouched by this statement.
   */
  override def updateLocalisation(user: String, id: String, x: Double, y: Double, projection: Double): Int = database.withConnection { implicit c =>
    SQL"""UPDATE intervenants set
               x = $x,
               y = $y,
               typeprojection = $projection
               where siret = $id
              """.executeUpdate()
  }

  /**
   * The transaction makes the codification removal and the row deletion commit or roll back
   * together.
   */
  override def delete(code: Int): Int = database.withTransaction { implicit c =>
    deleteContributor(code)
  }

  /**
   * Deletes the contributor's codifications, then its row. Returns the number of contributor rows
   * deleted (0 when the code is unknown). References from other tables are not checked.
   */
  def deleteContributor(code: Int)(implicit c: Connection): Int = {
    // Replacing the codifications with none deletes them all.
    codificationContributorDao.updateCodificationContributorsWC(code, Nil)
    SQL"delete from intervenants where codeintervenant = $code".executeUpdate()
  }

  /**
   * The many count queries of getCountDeleteWC run on one connection inside a transaction. A
   * non-zero result means other rows still point at the code.
   */
  override def getCountDelete(code: Int): Int = database.withTransaction { c =>
    getCountDeleteWC(code)(c)
  }

  // Counts the rows of other tables that still reference the contributor
  def getCountDeleteWC(code : Int)(implicit c: Connection) : Int = {
    // Every referencing row is added once per matching column. A campaign whose codeintervenant
    // and codepayeur both equal the code counts 2.
    var result : Int = 0

    result = result + SQL"SELECT count(codecampagne) FROM campagnes WHERE codeintervenant=${code.toString}".as(scalar[Int].single)
    result = result + SQL"SELECT count(codecampagne) FROM campagnes WHERE codeprestataire=${code.toString}".as(scalar[Int].single)
    result = result + SQL"SELECT count(codecampagne) FROM campagnes WHERE codepreleveur=${code.toString}".as(scalar[Int].single)
    result = result + SQL"SELECT count(codecampagne) FROM campagnes WHERE codepayeur=${code.toString}".as(scalar[Int].single)
    // For code 7, the bound value is 7.0, which matches a numeric column holding 7.
    result = result + SQL"SELECT count(codeintervenant) FROM utilisateurs WHERE codeintervenant=${code.toDouble}".as(scalar[Int].single)
    result = result + SQL"SELECT count(codeintervenant) FROM lien_piezo_intervenants WHERE codeintervenant=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(codeintervenant) FROM lien_pluvio_intervenants WHERE codeintervenant=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(codeintervenant) FROM lien_qualito_intervenants WHERE codeintervenant=${code.toDouble}".as(scalar[Int].single)
    result = result + SQL"SELECT count(codeintervenant) FROM lien_hydro_intervenants WHERE codeintervenant=${code.toDouble}".as(scalar[Int].single)
    result = result + SQL"SELECT count(codeintervenant) FROM lien_installations_intervenants WHERE codeintervenant=${code.toDouble}".as(scalar[Int].single)
    result = result + SQL"SELECT count(numprelevement) FROM prelevements WHERE codeproducteurprincipal=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(numprelevement) FROM prelevements WHERE codelaboprincipal=${code.toDouble}".as(scalar[Int].single)
    result = result + SQL"SELECT count(numprelevement) FROM prelevements WHERE coderesponsableprincipal=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(codeproducteur) FROM qualitometres_points_operations WHERE codeproducteur=${code.toDouble}".as(scalar[Int].single)
    result = result + SQL"SELECT count(codepreleveur) FROM qualitometres_points_operations WHERE codepreleveur=${code.toDouble}".as(scalar[Int].single)
    result = result + SQL"SELECT count(codequalitometre) FROM qualitometres_points_operations WHERE codedeterminateur=${code.toDouble}".as(scalar[Int].single)
    result = result + SQL"SELECT count(idcentrale) FROM mat_centrales WHERE codefournisseur=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(idcentrale) FROM mat_centrales WHERE codefabricant=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(idcentrale) FROM mat_centrales WHERE codegestionnaire=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(idcapteur) FROM mat_capteurs WHERE codefournisseur=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(idcapteur) FROM mat_capteurs WHERE codefabricant=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(idcapteur) FROM mat_capteurs WHERE codegestionnaire=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(idtelecom) FROM mat_telecom WHERE codefournisseur=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(idtelecom) FROM mat_telecom WHERE codefabricant=$code".as(scalar[Int].single)
    // Only this count is wrapped in Try. When the query fails, its count is left out and the total
    // is built from the other counts.
    Try (SQL"SELECT count(idtelecom) FROM mat_telecom WHERE codegestionnaire=$code".as(scalar[Int].single)).toOption match {
      case Some(res) => result = result + res
      case _ =>
    }
    result = result + SQL"SELECT count(maitreouvrage) FROM aep_captages_points WHERE maitreouvrage=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(idsim) FROM mat_sim WHERE codefournisseur=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(idsim) FROM mat_sim WHERE codegestionnaire=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(idbatterie) FROM mat_batteries WHERE codefournisseur=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(idbatterie) FROM mat_batteries WHERE codefabricant=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(idbatterie) FROM mat_batteries WHERE codegestionnaire=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(id) FROM mat_divers WHERE codefournisseur=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(id) FROM mat_divers WHERE codefabricant=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(id) FROM mat_divers WHERE codegestionnaire=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(codeintervenant) FROM intervenants_liste_piezo WHERE codeintervenant=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(codeintervenant) FROM intervenants_liste_qualito WHERE codeintervenant=${code.toDouble}".as(scalar[Int].single)
    result = result + SQL"SELECT count(coderesponsablevalidation) FROM chroniques_brutes WHERE coderesponsablevalidation=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(codegestionnaire) FROM chroniques_brutes WHERE codegestionnaire=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(codeproducteur) FROM chroniques_brutes WHERE codeproducteur=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(coderesponsablevalidation) FROM chroniques_brutes_suppr WHERE coderesponsablevalidation=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(codegestionnaire) FROM chroniques_brutes_suppr WHERE codegestionnaire=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(codeproducteur) FROM chroniques_brutes_suppr WHERE codeproducteur=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(coderesponsablevalidation) FROM chroniques WHERE coderesponsablevalidation=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(codegestionnaire) FROM chroniques WHERE codegestionnaire=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(codeproducteur) FROM chroniques WHERE codeproducteur=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(codelabo) FROM chroniques_analyses WHERE codelabo=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(coderesponsable) FROM chroniques_analyses WHERE coderesponsable=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(coderesponsablevalidation) FROM chroniques_hydro WHERE coderesponsablevalidation=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(codegestionnaire) FROM chroniques_hydro WHERE codegestionnaire=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(codeproducteur) FROM chroniques_hydro WHERE codeproducteur=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(coderesponsablevalidation) FROM chroniques_hydro_suppr WHERE coderesponsablevalidation=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(codegestionnaire) FROM chroniques_hydro_suppr WHERE codegestionnaire=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(codeproducteur) FROM chroniques_hydro_suppr WHERE codeproducteur=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(coderesponsablevalidation) FROM chroniques_pluvio WHERE coderesponsablevalidation=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(codegestionnaire) FROM chroniques_pluvio WHERE codegestionnaire=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(codeproducteur) FROM chroniques_pluvio WHERE codeproducteur=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(coderesponsablevalidation) FROM chroniques_pluvio_suppr WHERE coderesponsablevalidation=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(codegestionnaire) FROM chroniques_pluvio_suppr WHERE codegestionnaire=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(codeproducteur) FROM chroniques_pluvio_suppr WHERE codeproducteur=$code".as(scalar[Int].single)
    // The agri_ tables are queried with the code widened to Long.
    result = result + SQL"SELECT count(codeintervenant) FROM agri_declarations WHERE codeintervenant=${code.toLong}".as(scalar[Int].single)
    result = result + SQL"SELECT count(codeintervenant) FROM agri_declarations_intervenants_installations_maj WHERE codeintervenant=${code.toLong}".as(scalar[Int].single)
    result = result + SQL"SELECT count(codeintervenant) FROM agri_declarations_intervenants_maj WHERE codeintervenant=${code.toLong}".as(scalar[Int].single)
    result = result + SQL"SELECT count(codegestionnaire) FROM agri_exploitations WHERE codegestionnaire=${code.toLong}".as(scalar[Int].single)
    // 0 means none of the queried columns references the code.
    result
  }


  /**
   * Returns true as soon as any table references the code. Once total is non-zero, every later if
   * is skipped and no further query runs. Example: 2 rows in lien_piezo_intervenants give total 2
   * after the first query, and the method returns true without querying any other table.
   * singleOpt.getOrElse(0) treats a missing count row as 0.
   */
  private def existsWC(code: Int, codeQualitometers: Seq[String])(implicit c: Connection): Boolean = {
    var total = 0

    total = SQL"select count(codeintervenant) from lien_piezo_intervenants where codeintervenant=$code"
      .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"select count(codeintervenant) from lien_qualito_intervenants where codeintervenant=${code.toDouble}"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"select count(codeintervenant) from lien_pluvio_intervenants where codeintervenant=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"select count(codeintervenant) from lien_hydro_intervenants where codeintervenant=${code.toDouble}"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"select count(codeintervenant) from lien_installations_intervenants where codeintervenant=${code.toDouble}"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      // OR over the three columns counts each row once, even when a row matches several columns.
      // getCountDeleteWC, by contrast, counts per column.
      total = SQL"select count(codepiezometre) from chroniques_brutes where coderesponsablevalidation=$code or codegestionnaire=$code or codeproducteur=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"select count(codepiezometre) from chroniques where coderesponsablevalidation=$code or codegestionnaire=$code or codeproducteur=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"select count(codepiezometre) from chroniques_brutes_suppr where coderesponsablevalidation=$code or codegestionnaire=$code or codeproducteur=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"select count(codeintervenant) from campagnes where codeintervenant=${code.toString}"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"select count(numprelevement) from prelevements where codeproducteurprincipal=$code or codelaboprincipal=${code.toDouble} or coderesponsableprincipal=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"select count(codequalitometre) from qualitometres_points_operations where codedeterminateur=${code.toDouble} or codeproducteur=${code.toDouble} or codepreleveur=${code.toDouble}"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"select count(codeintervenant) from utilisateurs where codeintervenant=${code.toDouble}"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"select count(idcentrale) from mat_centrales where codefournisseur=$code or codefabricant=$code or codegestionnaire=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"select count(idcapteur) from mat_capteurs where codefournisseur=$code or codefabricant=$code or codegestionnaire=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"select count(idtelecom) from mat_telecom where codefournisseur=$code or codefabricant=$code or codegestionnaire=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"select count(idsim) from mat_sim where codefournisseur=$code or codefabricant=$code or codegestionnaire=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"select count(idbatterie) from mat_batteries where codefournisseur=$code or codefabricant=$code or codegestionnaire=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"select count(id) from mat_divers where codefournisseur=$code or codefabricant=$code or codegestionnaire=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      // The equipment table and the type tables from here to mat_equipements_types are checked
      // only in this method; getCountDeleteWC and replaceWC do not query them.
      total = SQL"select count(idequipement) from mat_equipements where codefournisseur=$code or codefabricant=$code or codegestionnaire=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"select count(typecentrale) from mat_centrales_types where codefournisseur=$code or codefabricant=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"select count(typecapteur) from mat_capteurs_types where codefournisseur=$code or codefabricant=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"select count(typetelecom) from mat_telecom_types where codefournisseur=$code or codefabricant=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"select count(typesim) from mat_sim_types where codefournisseur=$code or codefabricant=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"select count(typebatterie) from mat_batteries_types where codefournisseur=$code or codefabricant=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"select count(typedivers) from mat_divers_types where codefournisseur=$code or codefabricant=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"select count(typeequipement) from mat_equipements_types where codefournisseur=$code or codefabricant=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      // count(*) counts every matching row, including rows whose other columns are NULL.
      total = SQL"select count(*) from aep_captages_points where maitreouvrage=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"SELECT count(coderesponsablevalidation) FROM chroniques_brutes WHERE coderesponsablevalidation=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"SELECT count(codegestionnaire) FROM chroniques_brutes WHERE codegestionnaire=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"SELECT count(codeproducteur) FROM chroniques_brutes WHERE codeproducteur=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"SELECT count(coderesponsablevalidation) FROM chroniques_brutes_suppr WHERE coderesponsablevalidation=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"SELECT count(codegestionnaire) FROM chroniques_brutes_suppr WHERE codegestionnaire=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"SELECT count(codeproducteur) FROM chroniques_brutes_suppr WHERE codeproducteur=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"SELECT count(coderesponsablevalidation) FROM chroniques WHERE coderesponsablevalidation=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"SELECT count(codegestionnaire) FROM chroniques WHERE codegestionnaire=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"SELECT count(codeproducteur) FROM chroniques WHERE codeproducteur=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"SELECT count(codelabo) FROM chroniques_analyses WHERE codelabo=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"SELECT count(coderesponsable) FROM chroniques_analyses WHERE coderesponsable=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"SELECT count(coderesponsablevalidation) FROM chroniques_hydro WHERE coderesponsablevalidation=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"SELECT count(codegestionnaire) FROM chroniques_hydro WHERE codegestionnaire=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"SELECT count(codeproducteur) FROM chroniques_hydro WHERE codeproducteur=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"SELECT count(coderesponsablevalidation) FROM chroniques_hydro_suppr WHERE coderesponsablevalidation=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"SELECT count(codegestionnaire) FROM chroniques_hydro_suppr WHERE codegestionnaire=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"SELECT count(codeproducteur) FROM chroniques_hydro_suppr WHERE codeproducteur=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"SELECT count(coderesponsablevalidation) FROM chroniques_pluvio WHERE coderesponsablevalidation=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"SELECT count(codegestionnaire) FROM chroniques_pluvio WHERE codegestionnaire=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"SELECT count(codeproducteur) FROM chroniques_pluvio WHERE codeproducteur=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"SELECT count(coderesponsablevalidation) FROM chroniques_pluvio_suppr WHERE coderesponsablevalidation=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"SELECT count(codegestionnaire) FROM chroniques_pluvio_suppr WHERE codegestionnaire=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"SELECT count(codeproducteur) FROM chroniques_pluvio_suppr WHERE codeproducteur=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"SELECT count(codeintervenant) FROM agri_declarations WHERE codeintervenant=${code.toLong}"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"SELECT count(codeintervenant) FROM agri_declarations_intervenants_installations_maj WHERE codeintervenant=${code.toLong}"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"SELECT count(codeintervenant) FROM agri_declarations_intervenants_maj WHERE codeintervenant=${code.toLong}"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"SELECT count(codegestionnaire) FROM agri_exploitations WHERE codegestionnaire=${code.toLong}"
        .as(scalar[Int].singleOpt).getOrElse(0)

    // Any positive count in the table that ended the chain gives true.
    if (total > 0)
      true
    else
      false
  }

  /**
   * The whole chain runs in one transaction, so every count reads from the same connection.
   */
  private def exists(code: Int, codeQualitometers: Seq[String]): Boolean = {
    database.withTransaction { implicit c =>
      existsWC(code, codeQualitometers)
    }
  }

  /**
   * replaceWC takes the new code first, so the swap in this call is required: replace(7, 12) moves
   * the references from 7 to 12. Everything commits together, or rolls back if a statement throws.
   */
  override def replace(code: Int, newCode: Int): Int =
    database.withTransaction { c =>
      replaceWC(newCode, code)(c)
    }

  /**
   * Moves every reference to the contributor `code` over to `newCode`, across all linked tables.
   * Returns the total number of updated rows. It runs its statements on the caller's Connection and
   * never commits or rolls back, so whether the whole change is atomic depends on that connection's
   * auto-commit and transaction state.
   */
  def replaceWC(newCode: Int, code: Int)(implicit c: Connection): Int = {

    // Sums the rows changed by each statement. Example: replacing 7 with 12, where two campaigns
    // have codepayeur 7 and one sensor has codefabricant 7, returns 3. The intervenants rows
    // themselves are not modified here.
    var result = 0

    // Campaign codes are compared and written as text, matching the binding used in
    // getCountDeleteWC.
    result += SQL"UPDATE campagnes set codeintervenant=${newCode.toString} WHERE codeintervenant=${code.toString}".executeUpdate()
    result += SQL"UPDATE campagnes set codeprestataire=${newCode.toString} WHERE codeprestataire=${code.toString}".executeUpdate()
    result += SQL"UPDATE campagnes set codepreleveur=${newCode.toString} WHERE codepreleveur=${code.toString}".executeUpdate()
    result += SQL"UPDATE campagnes set codepayeur=${newCode.toString} WHERE codepayeur=${code.toString}".executeUpdate()
    result += SQL"UPDATE utilisateurs set codeintervenant=${newCode.toDouble} WHERE codeintervenant=${code.toDouble}".executeUpdate()
    result += SQL"UPDATE lien_piezo_intervenants set codeintervenant=${newCode} WHERE codeintervenant=${code}".executeUpdate()
    result += SQL"UPDATE lien_pluvio_intervenants set codeintervenant=${newCode} WHERE codeintervenant=${code}".executeUpdate()
    result += SQL"UPDATE lien_qualito_intervenants set codeintervenant=${newCode.toDouble} WHERE codeintervenant=${code.toDouble}".executeUpdate()
    result += SQL"UPDATE lien_hydro_intervenants set codeintervenant=${newCode.toDouble} WHERE codeintervenant=${code.toDouble}".executeUpdate()
    result += SQL"UPDATE lien_installations_intervenants set codeintervenant=${newCode.toDouble} WHERE codeintervenant=${code.toDouble}".executeUpdate()

    // Sample and operation references. The main laboratory and the operation columns are bound as
    // doubles, the other sample columns as Int.
    result += SQL"UPDATE prelevements set codeproducteurprincipal=${newCode} WHERE codeproducteurprincipal=${code}".executeUpdate()
    result += SQL"UPDATE prelevements set codelaboprincipal=${newCode.toDouble} WHERE codelaboprincipal=${code.toDouble}".executeUpdate()
    result += SQL"UPDATE prelevements set coderesponsableprincipal=${newCode} WHERE coderesponsableprincipal=${code}".executeUpdate()
    result += SQL"UPDATE qualitometres_points_operations set codeproducteur=${newCode.toDouble} WHERE codeproducteur=${code.toDouble}".executeUpdate()
    result += SQL"UPDATE qualitometres_points_operations set codepreleveur=${newCode.toDouble} WHERE codepreleveur=${code.toDouble}".executeUpdate()
    result += SQL"UPDATE qualitometres_points_operations set codedeterminateur=${newCode.toDouble} WHERE codedeterminateur=${code.toDouble}".executeUpdate()

    // Measurement series tables and their _suppr counterparts. Each role column (validation
    // manager, manager, producer) has its own statement.
    result += SQL"UPDATE chroniques_brutes set coderesponsablevalidation=${newCode} WHERE coderesponsablevalidation=${code}".executeUpdate()
    result += SQL"UPDATE chroniques_brutes set codegestionnaire=${newCode} WHERE codegestionnaire=${code}".executeUpdate()
    result += SQL"UPDATE chroniques_brutes set codeproducteur=${newCode} WHERE codeproducteur=${code}".executeUpdate()
    result += SQL"UPDATE chroniques_brutes_suppr set coderesponsablevalidation=${newCode} WHERE coderesponsablevalidation=${code}".executeUpdate()
    result += SQL"UPDATE chroniques_brutes_suppr set codegestionnaire=${newCode} WHERE codegestionnaire=${code}".executeUpdate()
    result += SQL"UPDATE chroniques_brutes_suppr set codeproducteur=${newCode} WHERE codeproducteur=${code}".executeUpdate()
    result += SQL"UPDATE chroniques set coderesponsablevalidation=${newCode} WHERE coderesponsablevalidation=${code}".executeUpdate()
    result += SQL"UPDATE chroniques set codegestionnaire=${newCode} WHERE codegestionnaire=${code}".executeUpdate()
    result += SQL"UPDATE chroniques set codeproducteur=${newCode} WHERE codeproducteur=${code}".executeUpdate()
    result += SQL"UPDATE chroniques_analyses set codelabo=${newCode} WHERE codelabo=${code}".executeUpdate()
    result += SQL"UPDATE chroniques_analyses set coderesponsable=${newCode} WHERE coderesponsable=${code}".executeUpdate()
    result += SQL"UPDATE chroniques_hydro set coderesponsablevalidation=${newCode} WHERE coderesponsablevalidation=${code}".executeUpdate()
    result += SQL"UPDATE chroniques_hydro set codegestionnaire=${newCode} WHERE codegestionnaire=${code}".executeUpdate()
    result += SQL"UPDATE chroniques_hydro set codeproducteur=${newCode} WHERE codeproducteur=${code}".executeUpdate()
    result += SQL"UPDATE chroniques_hydro_suppr set coderesponsablevalidation=${newCode} WHERE coderesponsablevalidation=${code}".executeUpdate()
    result += SQL"UPDATE chroniques_hydro_suppr set codegestionnaire=${newCode} WHERE codegestionnaire=${code}".executeUpdate()
    result += SQL"UPDATE chroniques_hydro_suppr set codeproducteur=${newCode} WHERE codeproducteur=${code}".executeUpdate()
    result += SQL"UPDATE chroniques_pluvio set coderesponsablevalidation=${newCode} WHERE coderesponsablevalidation=${code}".executeUpdate()
    result += SQL"UPDATE chroniques_pluvio set codegestionnaire=${newCode} WHERE codegestionnaire=${code}".executeUpdate()
    result += SQL"UPDATE chroniques_pluvio set codeproducteur=${newCode} WHERE codeproducteur=${code}".executeUpdate()
    result += SQL"UPDATE chroniques_pluvio_suppr set coderesponsablevalidation=${newCode} WHERE coderesponsablevalidation=${code}".executeUpdate()
    result += SQL"UPDATE chroniques_pluvio_suppr set codegestionnaire=${newCode} WHERE codegestionnaire=${code}".executeUpdate()
    result += SQL"UPDATE chroniques_pluvio_suppr set codeproducteur=${newCode} WHERE codeproducteur=${code}".executeUpdate()

    // Equipment tables: supplier, manufacturer and manager for each kind. The type tables and
    // mat_equipements are not updated here.
    result += SQL"UPDATE mat_centrales set codefournisseur=${newCode} WHERE codefournisseur=${code}".executeUpdate()
    result += SQL"UPDATE mat_centrales set codefabricant=${newCode} WHERE codefabricant=${code}".executeUpdate()
    result += SQL"UPDATE mat_centrales set codegestionnaire=${newCode} WHERE codegestionnaire=${code}".executeUpdate()
    result += SQL"UPDATE mat_capteurs set codefournisseur=${newCode} WHERE codefournisseur=${code}".executeUpdate()
    result += SQL"UPDATE mat_capteurs set codefabricant=${newCode} WHERE codefabricant=${code}".executeUpdate()
    result += SQL"UPDATE mat_capteurs set codegestionnaire=${newCode} WHERE codegestionnaire=${code}".executeUpdate()
    result += SQL"UPDATE mat_telecom set codefournisseur=${newCode} WHERE codefournisseur=${code}".executeUpdate()
    result += SQL"UPDATE mat_telecom set codefabricant=${newCode} WHERE codefabricant=${code}".executeUpdate()
    result += SQL"UPDATE mat_telecom set codegestionnaire=${newCode} WHERE codegestionnaire=${code}".executeUpdate()
    result += SQL"UPDATE mat_sim set codefournisseur=${newCode} WHERE codefournisseur=${code}".executeUpdate()
    result += SQL"UPDATE mat_sim set codefabricant=${newCode} WHERE codefabricant=${code}".executeUpdate()
    result += SQL"UPDATE mat_sim set codegestionnaire=${newCode} WHERE codegestionnaire=${code}".executeUpdate()
    result += SQL"UPDATE mat_batteries set codefournisseur=${newCode} WHERE codefournisseur=${code}".executeUpdate()
    result += SQL"UPDATE mat_batteries set codefabricant=${newCode} WHERE codefabricant=${code}".executeUpdate()
    result += SQL"UPDATE mat_batteries set codegestionnaire=${newCode} WHERE codegestionnaire=${code}".executeUpdate()
    result += SQL"UPDATE mat_divers set codefournisseur=${newCode} WHERE codefournisseur=${code}".executeUpdate()
    result += SQL"UPDATE mat_divers set codefabricant=${newCode} WHERE codefabricant=${code}".executeUpdate()
    result += SQL"UPDATE mat_divers set codegestionnaire=${newCode} WHERE codegestionnaire=${code}".executeUpdate()

    // Water catchment points move their maitreouvrage reference.
    result += SQL"UPDATE aep_captages_points set maitreouvrage=${newCode} WHERE maitreouvrage=${code}".executeUpdate()

    // Contributor list tables. The qualito list uses double bindings, as in the counts.
    result += SQL"UPDATE intervenants_liste_piezo set codeintervenant=${newCode} WHERE codeintervenant=${code}".executeUpdate()
    result += SQL"UPDATE intervenants_liste_qualito set codeintervenant=${newCode.toDouble} WHERE codeintervenant=${code.toDouble}".executeUpdate()

    // Agricultural declarations and farms use Long bindings.
    result += SQL"UPDATE agri_declarations set codeintervenant=${newCode.toLong} WHERE codeintervenant=${code.toLong}".executeUpdate()
    result += SQL"UPDATE agri_declarations_intervenants_installations_maj set codeintervenant=${newCode.toLong} WHERE codeintervenant=${code.toLong}".executeUpdate()
    result += SQL"UPDATE agri_declarations_intervenants_maj set codeintervenant=${newCode.toLong} WHERE codeintervenant=${code.toLong}".executeUpdate()
    result += SQL"UPDATE agri_exploitations set codegestionnaire=${newCode.toLong} WHERE codegestionnaire=${code.toLong}".executeUpdate()

    // If newCode equals code, every matching row is still rewritten and counted.
    result
  }


  /**
   * Checks whether a contributor with this mnemonique exists. singleOpt fails if several
   * contributors share the same mnemonique.
   */
  override def existByMmemonique(mmeno: String) = 
    database.withConnection { implicit c =>   
         SQL"""SELECT codeintervenant from intervenants WHERE mnemonique=$mmeno""".   
        as(scalar[Long].singleOpt).isDefined   
    }

  /**
   * The name is a bound parameter, while email and phone are inlined with single quotes doubled,
   * so a'b is sent as 'a''b'. A None filter is simply left out rather than matching NULL.
   * singleOpt fails when several rows match.
   */
  override def existByNomAndEmailAndTel(name: String, email: Option[String], tel: Option[String]) = {
    database.withConnection { implicit c =>
      val emailCondition = if (email.isDefined) {
        " and email = '" + email.get.replace("'", "''") + "' "
      } else ""
      val telCondition = if (tel.isDefined) {
        " and telephone = '" + tel.get.replace("'", "''") + "' "
      } else ""
      SQL"""SELECT codeintervenant from intervenants WHERE nom=$name  #$emailCondition #$telCondition """. 
        as(scalar[Long].singleOpt).isDefined
    }
  }

  /**
   * Same query as existByNomAndEmailAndTel, but it returns the matching code itself.
   */
  override def getByNomAndEmailAndTel(name: String, email: Option[String], tel: Option[String]) = {
    database.withConnection { implicit c =>
      val emailCondition = if (email.isDefined) {
        " and email = '" + email.get.replace("'", "''") + "' "
      } else ""
      val telCondition = if (tel.isDefined) {
        " and telephone = '" + tel.get.replace("'", "''") + "' "
      } else ""
      SQL"""SELECT codeintervenant from intervenants WHERE nom=$name  #$emailCondition #$telCondition """.
        as(scalar[Long].singleOpt)
    }
  }

  /**
   * Matches the exact name. singleOpt fails when several contributors have that name.
   */
  override def existByNom(name: String) =
    database.withConnection { implicit c =>
      SQL"""SELECT codeintervenant from intervenants WHERE nom=$name""".
        as(scalar[Long].singleOpt).isDefined
    }

  /**
   * Returns the code of the contributor with exactly this name, with the same single-row rule as
   * existByNom.
   */
  override def getByNom(name: String) =
    database.withConnection { implicit c =>
      SQL"""SELECT codeintervenant from intervenants WHERE nom=$name""".
        as(scalar[Long].singleOpt)
    }

  /**
   * The next code is max plus 1, with 0 standing in for an empty table, so the first code is 1.
   * The unnamed coalesce expression comes back as a column named coalesce, which int("coalesce")
   * reads. Only code, name, creation date, author and job id are written. The new code is
   * returned.
   */
  override def insertLigth(name: String, user: String, jobExecutionId: Option[Long]): Int =   
    database.withConnection { implicit c =>      
      val id = SQL"select coalesce(max(codeintervenant),0) from intervenants".    
         as(int("coalesce").single) + 1    

      SQL"insert into    intervenants ( codeintervenant,nom,datecreation ,auteur, jobexecutionid) values ($id,  $name ,now(), $user, $jobExecutionId ) ".executeUpdate()    

      id    
  }   

  /**
   * Each optional filter that is present adds an SQL fragment and its named parameter. With city
   * and status set, the clause becomes: where true and codecommune = {city} and statut = {status}.
   * The leading where true lets every fragment start with and. Absent filters leave the query
   * unfiltered on that column.
   */
  override def getContributorsTable(input: ContributorTableInput): Seq[ContributorTableLine] = {
    val filters: List[(String, NamedParameter)] = List(
      input.city.map(c => (" and codecommune = {city}", ("city" -> c): NamedParameter)),
      input.countryCode.map(c => (" and codepays = {countryCode}", ("countryCode" -> c): NamedParameter)),
      input.domain.map(d => (" and domaines = cast({domain} as integer)", ("domain" -> d.toString): NamedParameter)),
      input.status.map(s => (" and statut = {status}", ("status" -> s): NamedParameter))
    ).flatten
    // Fragments and parameters come from the same list, so they stay paired whatever subset of
    // filters is present.
    val criterias = filters.map(_._1).mkString("")
    val params = filters.map(_._2)

    database.withTransaction { implicit c =>
      // The commune and domain labels are computed in SQL by calling the database functions
      // getTownName and getSandreLabel.
      SQL(s"""select codeintervenant,
                           nom,
                           siret,
                           getTownName(codecommune) commune,
                           codepostal,
                           telephone,
                           getSandreLabel('INTERVENANTS.DOMAINES', domaines::integer) domaine,
                           mnemonique,
                           codesandre,
                           statut,
                           codepays
                    from intervenants
                    where true $criterias""").on(params: _*).
        as(ContributorTableLine.parser.*)
    }
  }

  /**
   * req is inserted verbatim between the table name and the where clause, so it must be a complete
   * set clause. Only siret is bound. Every row with that siret is updated, and the count of
   * updated rows is returned.
   */
  override def updateAdres(req : String, siret: String) =
    database.withConnection { implicit c =>
      SQL"update intervenants #$req where siret =$siret".executeUpdate()
    }
}
