package fr.belrabex.daeau.referentials.contributor.anorms

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.referentials.contributor.itf.ContributorsDao

/**
 * Every method here runs its statements on the caller's Connection and never commits or rolls
 * back. Whether the whole change is atomic therefore depends on that connection's auto-commit and
 * transaction state.
 */
class AnormContributorsDao extends ContributorsDao {

  /**
   * Moves every reference to the contributor `code` over to `newCode`, across all linked tables.
   * Returns the total number of updated rows.
   */
  def anonfunReplace1(newCode: Int, code: Int)(implicit c: Connection): Int = {

    // This is a sum of per-statement counts, not a count of distinct rows. A campagnes row whose
    // codeintervenant and codepayeur both equal code is updated twice and adds 2.
    var result = 0

    // The anorm interpolation binds these values as parameters, and here they are bound as
    // strings, so code 42 is compared as '42'. Each column below keeps its own binding type
    // (String, Double, Int or Long), so a new column should copy the type used for its neighbours.
    result += SQL"UPDATE campagnes set codeintervenant=${newCode.toString} WHERE codeintervenant=${code.toString}".executeUpdate()
    result += SQL"UPDATE campagnes set codeprestataire=${newCode.toString} WHERE codeprestataire=${code.toString}".executeUpdate()
    result += SQL"UPDATE campagnes set codepreleveur=${newCode.toString} WHERE codepreleveur=${code.toString}".executeUpdate()
    result += SQL"UPDATE campagnes set codepayeur=${newCode.toString} WHERE codepayeur=${code.toString}".executeUpdate()
    // Bound as Double, so code 42 is sent as 42.0. The same table can need a different type per
    // column, as prelevements does below.
    result += SQL"UPDATE utilisateurs set codeintervenant=${newCode.toDouble} WHERE codeintervenant=${code.toDouble}".executeUpdate()
    // Bound as plain Int here, unlike the Double bindings of the neighbouring lien_qualito,
    // lien_hydro and lien_installations tables.
    result += SQL"UPDATE lien_piezo_intervenants set codeintervenant=${newCode} WHERE codeintervenant=${code}".executeUpdate()
    result += SQL"UPDATE lien_pluvio_intervenants set codeintervenant=${newCode} WHERE codeintervenant=${code}".executeUpdate()
    result += SQL"UPDATE lien_qualito_intervenants set codeintervenant=${newCode.toDouble} WHERE codeintervenant=${code.toDouble}".executeUpdate()
    result += SQL"UPDATE lien_hydro_intervenants set codeintervenant=${newCode.toDouble} WHERE codeintervenant=${code.toDouble}".executeUpdate()
    result += SQL"UPDATE lien_installations_intervenants set codeintervenant=${newCode.toDouble} WHERE codeintervenant=${code.toDouble}".executeUpdate()

    // Within prelevements, codelaboprincipal is bound as Double while the other two columns are
    // bound as Int.
    result += SQL"UPDATE prelevements set codeproducteurprincipal=${newCode} WHERE codeproducteurprincipal=${code}".executeUpdate()
    result += SQL"UPDATE prelevements set codelaboprincipal=${newCode.toDouble} WHERE codelaboprincipal=${code.toDouble}".executeUpdate()
    result += SQL"UPDATE prelevements set coderesponsableprincipal=${newCode} WHERE coderesponsableprincipal=${code}".executeUpdate()
    result += SQL"UPDATE qualitometres_points_operations set codeproducteur=${newCode.toDouble} WHERE codeproducteur=${code.toDouble}".executeUpdate()
    result += SQL"UPDATE qualitometres_points_operations set codepreleveur=${newCode.toDouble} WHERE codepreleveur=${code.toDouble}".executeUpdate()
    result += SQL"UPDATE qualitometres_points_operations set codedeterminateur=${newCode.toDouble} WHERE codedeterminateur=${code.toDouble}".executeUpdate()

    // These nine tables (chroniques and their _brutes, _hydro, _pluvio variants and _suppr copies)
    // all share the same three columns. A variant table added to one group needs all three
    // updates.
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

    result += SQL"UPDATE aep_captages_points set maitreouvrage=${newCode} WHERE maitreouvrage=${code}".executeUpdate()

    result += SQL"UPDATE intervenants_liste_piezo set codeintervenant=${newCode} WHERE codeintervenant=${code}".executeUpdate()
    result += SQL"UPDATE intervenants_liste_qualito set codeintervenant=${newCode.toDouble} WHERE codeintervenant=${code.toDouble}".executeUpdate()

    // The agri tables bind the code as Long, which is the only Long binding in this method.
    result += SQL"UPDATE agri_declarations set codeintervenant=${newCode.toLong} WHERE codeintervenant=${code.toLong}".executeUpdate()
    result += SQL"UPDATE agri_declarations_intervenants_installations_maj set codeintervenant=${newCode.toLong} WHERE codeintervenant=${code.toLong}".executeUpdate()
    result += SQL"UPDATE agri_declarations_intervenants_maj set codeintervenant=${newCode.toLong} WHERE codeintervenant=${code.toLong}".executeUpdate()
    result += SQL"UPDATE agri_exploitations set codegestionnaire=${newCode.toLong} WHERE codegestionnaire=${code.toLong}".executeUpdate()

    // This is 0 when code is referenced nowhere. If newCode equals code, matching rows are still
    // updated in place and counted. An exception from any statement propagates, and earlier
    // updates are not undone here.
    return result
  }
  
}
