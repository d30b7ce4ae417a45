/*
 * Models one quality operation record and gives it two mappings: an Anorm row parser that builds
 * it from a database row, and a JSON format for reading and writing it with Play JSON. The parser
 * reads 36 columns in the same order as the 36 constructor fields, then feeds them to the
 * constructor by position. Only the qualitometer, the operation id and the start date are
 * required. Every other column may be NULL and becomes None.
 */
package fr.belrabex.daeau.quality.operation

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Every optional field has a None default except point, which callers must always pass, even if
 * only as None.
 */
case class QualityOperation(qualitometer: Double,
                            id: Double,
                            date: DateTime,
                            length: Option[Double] = None,
                            mediumWidth: Option[Double] = None,
                            interpretation: Option[String] = None,
                            qualification: Option[Double] = None,
                            status: Option[Double] = None,
                            comment: Option[String] = None,
                            methodOfPrincipalConservation: Option[Double] = None,
                            methodOfSecondConservation: Option[Double] = None,
                            wetArea: Option[Double] = None,
                            particularSituation: Option[Double] = None,
                            point: Option[Double],
                            determiner: Option[Double] = None,
                            producer: Option[Double] = None,
                            sampler: Option[Double] = None,
                            support: Option[Double] = None,
                            method: Option[Double] = None,
                            speed: Option[String] = None,
                            shady: Option[Double] = None,
                            continu: Option[String] = None,
                            resultComment: Option[String] = None,
                            microSampling: Option[String] = None,
                            seasonality: Option[Double] = None,
                            localization: Option[String] = None,
                            producerContact: Option[Double] = None,
                            samplerContact: Option[Double] = None,
                            determinerContact: Option[Double] = None,
                            jobExecutionId: Option[Long] = None,
                            analysisMethod: Option[Long] = None,
                            accreditation: Option[String] = None,
                            authorizationBanking: Option[String] = None,
                            campaign: Option[Double] = None,
                            updateDate: Option[DateTime] = None,
                            updateLogin: Option[String] = None)

/**
 * The Format is implicit, so any Json.toJson or validate call on this type with the companion in
 * scope picks it up without an import.
 */
object QualityOperation {
  /**
   * Columns are looked up by name, so the query must return every label used below, spelled as
   * written, such as "longeur" and "ombrag". If any label is missing, the whole row fails to
   * parse.
   */
  def parser: RowParser[QualityOperation] = {
      // The first three getters read plain types, so a NULL in codequalitometre, codeoperation or
      // datedebut fails the row instead of producing a value.
      get[Double]("codequalitometre") ~
      get[Double]("codeoperation")~
        // datedebut fills date, the only required date. datemaj near the end is optional and fills
        // updateDate.
        get[DateTime]("datedebut") ~
      get[Option[Double]]("longeur") ~
      get[Option[Double]]("largeurmoyenne") ~
      get[Option[String]]("interpretation") ~
      get[Option[Double]]("qualification") ~
      get[Option[Double]]("statut") ~
      get[Option[String]]("commentaires") ~
      get[Option[Double]]("modeconservationprincipal") ~
      get[Option[Double]]("modeconservationsecondaire") ~
      get[Option[Double]]("superficiemouillee") ~
        get[Option[Double]]("situationparticuliere") ~
        get[Option[Double]]("codepoint") ~
      get[Option[Double]]("codedeterminateur") ~
        get[Option[Double]]("codeproducteur") ~
        get[Option[Double]]("codepreleveur") ~
        get[Option[Double]]("supportbiologique") ~
        get[Option[Double]]("protocolebiologique") ~
        get[Option[String]]("vitesse") ~
        get[Option[Double]]("ombrag")~
    // vitesse, continu, commentaireresultat, microprelevement and localisation are read as text,
    // not numbers. Changing their types here also means changing the case class field types.
    get[Option[String]]("continu") ~
    get[Option[String]]("commentaireresultat") ~
    get[Option[String]]("microprelevement") ~
        get[Option[Double]]("saisonnalite") ~
        get[Option[String]]("localisation") ~
        get[Option[Double]]("contactproducteur") ~
        get[Option[Double]]("contactpreleveur") ~
        get[Option[Double]]("contactdeterminateur") ~
        get[Option[Long]]("jobexecutionid") ~
        get[Option[Long]]("methodeanalyse") ~
        get[Option[String]]("accreditation") ~
        get[Option[String]]("bancarisationautorise") ~
        get[Option[Double]]("codecampagne") ~
        get[Option[DateTime]]("datemaj") ~
        get[Option[String]]("loginmaj") map {
      // The ~ chain nests to the left, so this pattern takes the 36 values in the same order as
      // the getters above. Many neighbours share Option[Double], so swapping two of them still
      // compiles but puts values in the wrong fields.
      case qualitometer ~ id ~ date ~
        length ~ mediumWidth ~ interpretation ~ qualification ~ status ~ comment ~ methodOfPrincipalConservation ~
        methodOfSecondConservation ~ wetArea ~ particularSituation ~ point ~ determiner ~ producer ~ sampler ~
        support ~ method ~ speed ~ shady ~ continu ~ resultComment ~ microSampling ~ seasonality ~ localization ~
        producerContact ~ samplerContact ~ determinerContact ~ jobExecutionId ~ analysisMethod ~ accreditation ~
        authorizationBanking ~ campaign ~ updateDate ~ updateLogin =>
      // The arguments are positional and follow the declaration order of the case class.
      // Reordering either side without the other moves values silently between fields of the same
      // type.
      QualityOperation(qualitometer, id, date, length, mediumWidth, interpretation, qualification, status, comment,
        methodOfPrincipalConservation, methodOfSecondConservation, wetArea, particularSituation, point, determiner,
        producer, sampler, support, method, speed, shady, continu, resultComment, microSampling, seasonality,
        localization, producerContact, samplerContact, determinerContact, jobExecutionId, analysisMethod, accreditation,
        authorizationBanking, campaign, updateDate, updateLogin)
    }
  }

  // more than 22 fields, so the play-json-extensions macro is needed
  implicit val format: Format[QualityOperation] = Jsonx.formatCaseClass[QualityOperation]
}
