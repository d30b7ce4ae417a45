package fr.belrabex.daeau.referentials.contributor.anorms

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.referentials.contributor.itf.ContributorsDao
import fr.belrabex.daeau.referentials.contributor.model.Contributor
import org.joda.time.DateTime

class AnormContributorsDao extends ContributorsDao {

  /**
   * Writes the given id as codeintervenant and sets loginmaj to user (NULL when None) and datemaj
   * to now. The contributor is returned as passed in, so it lacks that login and date, and the
   * affected row count is dropped.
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
   * Only id is bound as a parameter. The result holds the contributors whose code appears in the
   * link table rows matching id.
   */
  override def findStationContributors(id: Int, linkTable: String, codeDefinition: String): Seq[Contributor] = database.withConnection { implicit c =>
    // The link table and its column name are inlined as raw SQL
    SQL"select * from intervenants where codeintervenant in (select codeintervenant from #$linkTable where #$codeDefinition = $id)"
      .as(Contributor.parser.*)
  }

  override def getAll(): Seq[Contributor] = database.withConnection { implicit c =>
    SQL"""
                select * from intervenants
            """.as(Contributor.parser.*)
  }

  /**
   * count(codeintervenant) skips rows with a NULL code. It always yields one row, so single does
   * not fail on an empty table.
   */
  override def getCount(): Int = database.withConnection { implicit c =>
    SQL"select count(codeintervenant) from intervenants"
      .as(scalar[Int].single)
  }

  /**
   * The IS NOT NULL filter makes the left join act as an inner join, so producer codes with no
   * contributor are dropped. DISTINCT collapses producers that have several operations.
   */
  override def getProducers(): Seq[Contributor] = database.withConnection { implicit c =>
    SQL"select distinct i.* from qualitometres_points_operations qpo left join intervenants i on(i.codeintervenant = qpo.codeproducteur) where i.codeintervenant is not null order by i.nom"
      .as(Contributor.parser.*)
  }

  override def getLaboratories(): Seq[Contributor] = database.withConnection { implicit c =>
    SQL"select distinct i.* from prelevements p left join intervenants i on(i.codeintervenant = p.codelaboprincipal) where i.codeintervenant is not null order by i.nom"
      .as(Contributor.parser.*)
  }

  override def getDeterminators(): Seq[Contributor] = database.withConnection { implicit c =>
    SQL"select distinct i.* from qualitometres_points_operations qpo left join intervenants i on(i.codeintervenant = qpo.codedeterminateur) where i.codeintervenant is not null order by i.nom"
      .as(Contributor.parser.*)
  }

  /**
   * Rows are matched on siret, not codeintervenant. The count can be 0, or above 1 if a siret is
   * shared.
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
   * withTransaction commits only if deleteContributor returns without throwing.
   */
  override def delete(code: Int): Int = database.withTransaction { implicit c =>
    deleteContributor(code)
  }

  override def getCountDelete(code: Int): Int = database.withTransaction { c =>
    anonfunGetCountDelete1(code, c)
  }
}
