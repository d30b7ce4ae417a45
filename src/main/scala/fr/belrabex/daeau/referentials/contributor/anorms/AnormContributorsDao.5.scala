package fr.belrabex.daeau.referentials.contributor.anorms

import java.sql.Connection

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.referentials.contributor.itf.ContributorsDao

class AnormContributorsDao extends ContributorsDao {

  /**
   * Answers whether any of the listed tables still references the contributor code. Each query
   * runs only while total is still 0, so the chain stops at the first table with a match. Query
   * order affects only how many round trips are made, never the result. The result is true exactly
   * when some count is above 0.
   */
  private def existsWC(code: Int, codeQualitometers: Seq[String])(implicit c: Connection): Boolean = {
    var total = 0

    // A count query returns one row, so the getOrElse(0) fallback only covers an empty result and
    // keeps the chain going.
    total = SQL"select count(codeintervenant) from lien_piezo_intervenants where codeintervenant=$code"
      .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      // The code is bound as a Double here, and as an Int, Long or String on other queries. The
      // Scala type picks the JDBC parameter type sent to the database, so keep each conversion as
      // written when editing a query.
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
      // One query checks all three roles at once. A row where several of the columns match is
      // counted once, not once per column.
      total = SQL"select count(codepiezometre) from chroniques_brutes where coderesponsablevalidation=$code or codegestionnaire=$code or codeproducteur=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"select count(codepiezometre) from chroniques where coderesponsablevalidation=$code or codegestionnaire=$code or codeproducteur=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      total = SQL"select count(codepiezometre) from chroniques_brutes_suppr where coderesponsablevalidation=$code or codegestionnaire=$code or codeproducteur=$code"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      // Here the code is bound as a String, for example 42 becomes "42".
      total = SQL"select count(codeintervenant) from campagnes where codeintervenant=${code.toString}"
        .as(scalar[Int].singleOpt).getOrElse(0)

    if (total == 0)
      // The laboratory column is bound as a Double while the other two columns in the same query
      // are bound as Int. Keep the mixed binding if the query is edited.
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
      // count(*) counts every matching row, whatever the column values.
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
      // These agri tables are bound with a Long. Widening an Int to a Long never changes the
      // value.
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

    // Any positive count, from whichever query stopped the chain, means the code is in use.
    if (total > 0)
      true
    else
      false
  }

  /**
   * Runs the whole chain inside one transaction, so every count query shares the same connection
   * c.
   */
  private def exists(code: Int, codeQualitometers: Seq[String]): Boolean = {
    database.withTransaction { implicit c =>
      existsWC(code, codeQualitometers)
    }
  }

  /**
   * The value returned by the transaction block is returned unchanged as the result of replace.
   */
  override def replace(code: Int, newCode: Int): Int =
    database.withTransaction { c =>
      // newCode is passed first and code second, the reverse of the parameter order of replace.
      // Keep this order if either signature changes.
      anonfunReplace1(newCode, code, c)
    }
}
