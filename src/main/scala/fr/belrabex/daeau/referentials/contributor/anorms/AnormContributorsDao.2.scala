package fr.belrabex.daeau.referentials.contributor.anorms

import java.sql.Connection
import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.referentials.contributor.itf.ContributorsDao
import fr.belrabex.daeau.referentials.contributor.model._
import scala.util.Try

class AnormContributorsDao extends ContributorsDao {

  def insertWithConnection(intervenant: ContributorSandre, user: Option[String])
                          (implicit c: Connection): Int = {
    // The aggregate always returns one row, so get cannot fail; on an empty table coalesce yields
    // 1.
    val id = SQL"SELECT coalesce(max(codeintervenant)+1, 1) FROM intervenants".as(scalar[Int].singleOpt).get

    // single throws unless exactly one commune has this name; an empty city binds NULL, which
    // matches no row, so the insert is never reached.
    val codecommune = SQL" select codecommune from communes where nom = ${intervenant.city}"
      .as(scalar[Int].single)

    // Values bind by position, so each one must stay at the same index as its column; cityCode and
    // the looked-up codecommune sit at different positions.
    SQL"""INSERT INTO intervenants(codeintervenant, siret, nom, statut, datecreation, datemiseajour, auteur,
                                                mnemonique,complementadresse, rue, lieudit, ville, departement, commentaires,
                                                domaines, email, telephone, codesandre, telephone2, fax, portable, codecommune,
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
            ${intervenant.cityCode},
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
    // Returns the generated code, not the update count.
    id
  }

  /**
   * Both inserts share one connection opened here.
   */
  def insertwithContact(intervenant: ContributorSandre, user: Option[String]): Tuple2[Int,Int] = {
    database.withConnection(implicit c =>
      insertwithContactWC(intervenant, user))
  }

  override def existMyCommune(commune: String, cp: String) : Boolean = {
    // Returns true only when no commune matches: either its code shares a leading prefix with cp,
    // or communes_cp links it to cp.
    database.withConnection(implicit c =>
      SQL"""      select count(codecommune) from (
	              select codecommune from communes where nom = $commune and (substring(codecommune,0,3) =substring($cp,0,3)  or substring(codecommune,0,4) =substring($cp,0,4))
	              union  select communes.codecommune from communes , communes_cp cc  where nom = $commune and cc.codecommune =communes.codecommune and codepostal =$cp
	              ) c """.as(scalar[Int].single)== 0)

  }
  def insertwithContactWC(intervenant: ContributorSandre, user: Option[String])
                                   (implicit c: Connection): Tuple2[Int,Int] = {
    // Both ids are taken before either insert, so the contact id does not depend on the
    // intervenant row.
    val id = SQL"SELECT coalesce(max(codeintervenant)+1, 1) FROM intervenants".as(scalar[Int].singleOpt).get
    val idContact = SQL"SELECT coalesce(max(codecontact)+1, 1) FROM contacts".as(scalar[Int].singleOpt).get

    // An explicit cityCode wins over the name lookup, and the chosen value goes to both the
    // intervenant and the contact.
    val codecommune = if (intervenant.cityCode.isDefined) {
      intervenant.cityCode
    }else if (intervenant.city.isDefined) {
      // Everything, including codepostal.get, runs inside the Try, so a missing postal code, no
      // matching commune or several matches all give None instead of an exception.
      Try(SQL("select codecommune from communes where nom = {field} and (substring(codecommune,0,3) =substring({name},0,3)  or substring(codecommune,0,4) =substring({name},0,4))").on('field -> intervenant.city.get,'name -> intervenant.codepostal.get).as(scalar[String].single)).toOption
    }else{
      None
    }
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

    // The contact reuses the intervenant's name, address, phones and email.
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

      // The second element is the new contact id only when the contact row was written; otherwise
      // it is the update count, normally 0, so callers can test it.
      if (resultContact > 0) (id, idContact)
      else (id,resultContact)
    }

}
