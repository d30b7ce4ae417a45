package fr.belrabex.daeau.referentials.contributor.anorms

import java.sql.Connection

import fr.belrabex.daeau.referentials.contributor.itf.ContributorsDao
import anorm._
import anorm.SqlParser._

import scala.util.Try

class AnormContributorsDao extends ContributorsDao {
  // Counts the rows of other tables that still reference the contributor
  def anonfunGetCountDelete1(code : Int)(implicit c: Connection) : Int = {
    // Every count(...) returns exactly one row, even when nothing matches, so scalar[Int].single
    // below always gets a value rather than failing on an empty result.
    var result : Int = 0

    // The code is bound as a String here and in the next three campagnes queries. Other tables
    // bind it as Int, Double or Long. The driver sends the parameter with that SQL type, so keep
    // each binding as it is when adding or editing a query.
    result = result + SQL"SELECT count(codecampagne) FROM campagnes WHERE codeintervenant=${code.toString}".as(scalar[Int].single)
    result = result + SQL"SELECT count(codecampagne) FROM campagnes WHERE codeprestataire=${code.toString}".as(scalar[Int].single)
    result = result + SQL"SELECT count(codecampagne) FROM campagnes WHERE codepreleveur=${code.toString}".as(scalar[Int].single)
    result = result + SQL"SELECT count(codecampagne) FROM campagnes WHERE codepayeur=${code.toString}".as(scalar[Int].single)
    // Bound as a Double, unlike the Int binding used by the neighbouring intervenant link tables.
    result = result + SQL"SELECT count(codeintervenant) FROM utilisateurs WHERE codeintervenant=${code.toDouble}".as(scalar[Int].single)
    result = result + SQL"SELECT count(codeintervenant) FROM lien_piezo_intervenants WHERE codeintervenant=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(codeintervenant) FROM lien_pluvio_intervenants WHERE codeintervenant=$code".as(scalar[Int].single)
    result = result + SQL"SELECT count(codeintervenant) FROM lien_qualito_intervenants WHERE codeintervenant=${code.toDouble}".as(scalar[Int].single)
    result = result + SQL"SELECT count(codeintervenant) FROM lien_hydro_intervenants WHERE codeintervenant=${code.toDouble}".as(scalar[Int].single)
    result = result + SQL"SELECT count(codeintervenant) FROM lien_installations_intervenants WHERE codeintervenant=${code.toDouble}".as(scalar[Int].single)
    // Within prelevements the binding type varies by column: Int for codeproducteurprincipal and
    // coderesponsableprincipal, Double for codelaboprincipal.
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
    // This is the only query whose failure is swallowed; a failing codegestionnaire count on
    // mat_telecom adds 0 and the method continues. Every other query propagates its exception, and
    // the method then returns no total at all.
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
    // The agri_* tables bind the code as a Long.
    result = result + SQL"SELECT count(codeintervenant) FROM agri_declarations WHERE codeintervenant=${code.toLong}".as(scalar[Int].single)
    result = result + SQL"SELECT count(codeintervenant) FROM agri_declarations_intervenants_installations_maj WHERE codeintervenant=${code.toLong}".as(scalar[Int].single)
    result = result + SQL"SELECT count(codeintervenant) FROM agri_declarations_intervenants_maj WHERE codeintervenant=${code.toLong}".as(scalar[Int].single)
    result = result + SQL"SELECT count(codegestionnaire) FROM agri_exploitations WHERE codegestionnaire=${code.toLong}".as(scalar[Int].single)
    // The method returns the sum without comparing it to anything; deciding what a non-zero total
    // means is left to the caller.
    result
  }
}
