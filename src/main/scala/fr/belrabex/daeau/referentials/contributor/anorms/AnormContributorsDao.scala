// This file is one part of the class AnormContributorsDao. It holds the SQL update and
// synchronisation operations for contributors, run against the database.
// Members used here, declared in other parts:
//   def insertWithConnection(intervenant: ContributorSandre, user: Option[String])(implicit c: Connection): Int
//   def createContributorWC(ct: ContributorLight, user: Option[String])(implicit c: Connection): ContributorLight
//   def get(code: String): Option[Contributor]
package fr.belrabex.daeau.referentials.contributor.anorms

import java.sql.Connection

import fr.belrabex.daeau.referentials.contributor.domain.ContributorInput
import fr.belrabex.daeau.referentials.contributor.itf.ContributorsDao
import fr.belrabex.daeau.referentials.contributor.model.{ContributorLight, ContributorSandre}
import fr.belrabex.daeau.referentials.links.codificationContributor.CodificationContributorDao
import fr.belrabex.rabbitmq.util.LogUtil
import javax.inject.Inject
import anorm._
import play.api.db.Database

class AnormContributorsDao @Inject() ()(implicit database: Database,
                                      logUtil: LogUtil, codificationContributorDao: CodificationContributorDao) extends ContributorsDao {
  /**
   * All creations share one transaction, so a failure on any contributor rolls back those already
   * created in this call.
   */
  override def createContributors(contributors: Seq[ContributorLight], user: Option[String]): Seq[ContributorLight] = {
    database.withTransaction{ implicit c =>
      contributors.map(ct =>  createContributorWC(ct, user))
    }
  }

  /**
   * Rows are matched by codesandre when it is set, otherwise by siret. The result is the number of
   * rows changed, so 0 means no row had that code.
   */
  def updateWithConnection(intervenant: ContributorSandre, user: Option[String])(implicit c: Connection): Int = {
    // In this branch siret is written too, so a row found by codesandre gets a null siret when the
    // input has none.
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
      // With neither code there is nothing to match a row on, so nothing is updated.
      0
  }
  /**
   * This opens its own connection. Code already inside a transaction should call
   * updateWithConnection so the update joins that transaction.
   */
  def update(intervenant : ContributorSandre, user: Option[String]): Int = {
    database.withConnection { implicit c =>
      updateWithConnection(intervenant, user)
    }
  }

  override def update(id: Long, contributor: ContributorInput, user: Option[String]): Int = {
    // The contributor row and its codification links commit or roll back together.
    val resultUpdate = database.withTransaction { implicit c =>
      // The result adds the row count of this update to the counts from each codification update.
      // For example, 1 updated row plus two links that each return 1 gives 3.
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

    resultUpdate
  }


  /**
   * Returns (updated, inserted). Inserts happen only when insertandupdate is true. Everything runs
   * in one transaction, so an exception rolls back the whole batch.
   */
  override def synchro(listIntervenant: Seq[ContributorSandre], insertandupdate: Boolean, user: Option[String]): (Int,Int) = {
    database.withTransaction { implicit c =>
      listIntervenant.foldLeft((0,0))((result, inter) => {
        // Null entries and entries with neither siret nor sandre are skipped and counted in
        // neither total.
        if (inter != null && (inter.siret.isDefined || inter.sandre.isDefined)) {
          // siret takes priority for this lookup, while the mnemonique query and
          // updateWithConnection try sandre first. The guard above makes sandre.get reached only
          // when sandre is defined.
          get(inter.siret.getOrElse(inter.sandre.get)) match {
            case Some(_) =>
              val mnemo : Option[String] = if (inter.sandre.isDefined ) {
                // singleOpt throws if more than one row has this code, which aborts the
                // transaction.
                SQL"SELECT mnemonique from intervenants where codesandre =  ${inter.sandre} ".as(SqlParser.scalar[String].singleOpt)
              } else {
                SQL"SELECT mnemonique from intervenants where siret =  ${inter.siret} ".as(SqlParser.scalar[String].singleOpt)
              }
              // A mnemonique already stored replaces the incoming one, so synchronisation never
              // overwrites it. The incoming value is written only when no row was found.
              if (mnemo.isDefined) {
                updateWithConnection(inter.copy(mnemonique = mnemo), user)(c)
              } else {
                updateWithConnection(inter, user)(c)
              }
              (result._1 + 1, result._2)
            case None if insertandupdate => insertWithConnection(inter, user)(c); (result._1, result._2 + 1)
            // Unknown contributors are left alone when insertandupdate is false, and the counts do
            // not change.
            case None => result
          }
        } else {
          result
        }
      })
    }
  }
}
