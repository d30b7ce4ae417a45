/*
 * Holds one water-quality sample as a record that is read from a database row with Anorm and
 * converted to and from JSON with Play JSON. The companion's row parser reads one column for each
 * field, in the same order as the case class parameters, and builds the sample. The JSON format is
 * derived from the case class itself, so it follows the field names rather than the column names.
 */
package fr.belrabex.daeau.quality.sample

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json._

/**
 * Only id, qualitometer and date are required; every other field defaults to None, so a sample can
 * be built from those three values alone.
 */
case class QualitySample (id: Double,
                          qualitometer: Double,
                          date: DateTime,
                          comment: Option[String] = None,
                          laboInterpretation: Option[String] = None,
                          producer: Option[Int] = None,
                          producerRef: Option[String] = None,
                          numLabo: Option[String] = None,
                          labo: Option[Double] = None,
                          refLabo: Option[String] = None,
                          accreditation: Option[String] = None,
                          localization: Option[String] = None,
                          difficulty: Option[String] = None,
                          fraction: Option[String] = None,
                          methodOfFraction: Option[String] = None,
                          support: Option[String] = None,
                          operator: Option[String] = None,
                          representativeness: Option[Int] = None,
                          manager: Option[Int] = None,
                          operation: Option[Double] = None,
                          request: Option[String] = None)

/**
 * Because the format is an implicit in the companion object, Scala finds it wherever a
 * QualitySample is read or written as JSON, without an import.
 */
object QualitySample {
  def parser: RowParser[QualitySample] = {
    // The three non-Option columns make the whole row fail to parse if any of them is SQL NULL; an
    // Option column that holds NULL becomes None.
    get[Double]("numprelevement") ~
    get[Double]("codequalitometre") ~
    get[DateTime]("datedebut") ~
    get[Option[String]]("commentaire") ~
    get[Option[String]]("interpretationlabo") ~
    get[Option[Int]]("codeproducteurprincipal") ~
    get[Option[String]]("referenceproducteurprincipal") ~
    get[Option[String]]("numlaboprincipal") ~
    get[Option[Double]]("codelaboprincipal") ~
    get[Option[String]]("referencelaboprincipal") ~
    get[Option[String]]("accreditation") ~
    get[Option[String]]("codelieuprincipal") ~
    get[Option[String]]("codedifficulteprincipal") ~
    get[Option[String]]("codefractionprincipal") ~
    get[Option[String]]("codemethodefractionprincipal") ~
    get[Option[String]]("codesupportprincipal") ~
    get[Option[String]]("operateur") ~
    get[Option[Int]]("representativite") ~
    get[Option[Int]]("coderesponsableprincipal") ~
    get[Option[Double]]("codeoperation") ~
    get[Option[String]]("codedemande") map {
      // The pattern binds values by position, so it must match the parser chain in count and
      // order. Swapping two columns of the same type, such as commentaire and interpretationlabo,
      // would still compile but would put each value in the wrong field.
      case id ~ qualitometer ~ date ~ comment ~ laboInterpretation ~ producer ~ producerRef ~ numLabo ~
        labo ~ refLabo ~  accreditation ~ localization ~ difficulty ~ fraction ~ methodOfFraction ~ support ~
        operator ~ representativeness ~ manager ~ operation ~ request =>
    // Arguments are passed by position in the case class declaration order, which is also the
    // order of the columns above.
    QualitySample(id, qualitometer, date, comment, laboInterpretation, producer, producerRef, numLabo,
        labo, refLabo,  accreditation, localization, difficulty, fraction, methodOfFraction, support,
        operator, representativeness, manager, operation, request)
    }
  }

  // Generated format: missing optional fields read as None, JsNull values are left out when writing
  implicit val format: Format[QualitySample] = Jsonx.formatCaseClass[QualitySample]
}
