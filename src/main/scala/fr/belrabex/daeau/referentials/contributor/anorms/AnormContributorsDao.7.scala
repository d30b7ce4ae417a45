package fr.belrabex.daeau.referentials.contributor.anorms

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.referentials.contributor.itf.ContributorsDao
import fr.belrabex.daeau.referentials.contributor.model._

class AnormContributorsDao extends ContributorsDao {

  override def existByMmemonique(mmeno: String) = 
    database.withConnection { implicit c =>   
         SQL"""SELECT codeintervenant from intervenants WHERE mnemonique=$mmeno""".   
        as(scalar[Long].singleOpt).isDefined   
    }

  override def existByNomAndEmailAndTel(name: String, email: Option[String], tel: Option[String]) = {
    database.withConnection { implicit c =>
      val req1 = if (email.isDefined) {
        " and email = '" + email.get.replace("'", "''") + "' "
      } else ""
      val req2 = if (tel.isDefined) {
        " and telephone = '" + tel.get.replace("'", "''") + "' "
      } else ""
      SQL"""SELECT codeintervenant from intervenants WHERE nom=$name  #$req1 #$req2 """. 
        as(scalar[Long].singleOpt).isDefined
    }
  }

  override def getByNomAndEmailAndTel(name: String, email: Option[String], tel: Option[String]) = {
    database.withConnection { implicit c =>
      val req1 = if (email.isDefined) {
        " and email = '" + email.get.replace("'", "''") + "' "
      } else ""
      val req2 = if (tel.isDefined) {
        " and telephone = '" + tel.get.replace("'", "''") + "' "
      } else ""
      SQL"""SELECT codeintervenant from intervenants WHERE nom=$name  #$req1 #$req2 """.
        as(scalar[Long].singleOpt)
    }
  }

  override def existByNom(name: String) =
    database.withConnection { implicit c =>
      SQL"""SELECT codeintervenant from intervenants WHERE nom=$name""".
        as(scalar[Long].singleOpt).isDefined
    }

  override def getByNom(name: String) =
    database.withConnection { implicit c =>
      SQL"""SELECT codeintervenant from intervenants WHERE nom=$name""".
        as(scalar[Long].singleOpt)
    }

  override def insertLigth(name: String, user: String, jobExecutionId: Option[Long]): Int =   
    database.withConnection { implicit c =>      
      val id = SQL"select coalesce(max(codeintervenant),0) from intervenants".    
         as(int("coalesce").single) + 1    

      SQL"insert into    intervenants ( codeintervenant,nom,datecreation ,auteur, jobexecutionid) values ($id,  $name ,now(), $user, $jobExecutionId ) ".executeUpdate()    

      id    
  }   

  override def getContributorsTable(input: ContributorTableInput): Seq[ContributorTableLine] = {
    val filters: List[(String, NamedParameter)] = List(
      input.city.map(c => (" and codecommune = {city}", ("city" -> c): NamedParameter)),
      input.countryCode.map(c => (" and codepays = {countryCode}", ("countryCode" -> c): NamedParameter)),
      input.domain.map(d => (" and domaines = cast({domain} as integer)", ("domain" -> d.toString): NamedParameter)),
      input.status.map(s => (" and statut = {status}", ("status" -> s): NamedParameter))
    ).flatten
    val criterias = filters.map(_._1).mkString("")
    val params = filters.map(_._2)

    database.withTransaction { implicit c =>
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

  override def updateAdres(req : String, siret: String) =
    database.withConnection { implicit c =>
      SQL"update intervenants #$req where siret =$siret".executeUpdate()
    }
}
