/*
 * Holds a compact operation record that is read from a database row, converted to and from JSON,
 * and flattened into an ordered list of optional values. The companion's parser maps seventeen
 * columns by position into the case class. toLight emits the same fields in the same declaration
 * order. So the column list, the constructor and the sequence must change together.
 */
package fr.belrabex.daeau.quality.operation

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * point has no default, so callers must pass it explicitly even when it is None, unlike the other
 * optional fields.
 */
case class OperationLight(
                         qualitometer: Double, // Qualitometer code
                         id: Double, //  Permanent identifier (surrogate key)
                         date: DateTime, // Operation's starting date
                         qualification: Option[Double] = None, // Qualification table's code
                         status: Option[Double] = None, // Operation's Status code
                         methodOfPrincipalConservation: Option[Double] = None, //  Temperature table's code
                         point: Option[Double],
                         producer: Option[Double] = None,
                         sampler: Option[Double] = None,
                         support: Option[Double] = None,
                         method: Option[Double] = None,
                         localization: Option[String] = None,
                         jobExecutionId: Option[Long] = None,
                         accreditation: Option[String] = None,
                         campaign: Option[Double] = None,
                         updateDate: Option[DateTime] = None,
                         updateLogin: Option[String] = None
                       ) {

  /**
   * Wraps the three mandatory fields in Some so that every element is an Option. For example, an
   * operation built with only the required fields and point = None yields Some(qualitometer),
   * Some(id), Some(date) followed by fourteen None values.
   */
  def toLight: Seq[Option[Any]] = {
    Seq(
      Some(this.qualitometer),
      Some(this.id),
      Some(this.date),
      this.qualification,
      this.status,
      this.methodOfPrincipalConservation,
      this.point,
      this.producer,
      this.sampler,
      this.support,
      this.method,
      this.localization,
      this.jobExecutionId,
      this.accreditation,
      this.campaign,
      this.updateDate,
      this.updateLogin
    )
  }
}

object OperationLight {
  def parser: RowParser[OperationLight] = {
    // The three non-Option columns make the row parse fail when they hold null. Every Option
    // column turns a null into None.
    SqlParser.get[Double]("codequalitometre") ~
      SqlParser.get[Double]("codeoperation")  ~
      SqlParser.get[DateTime]("datedebut") ~
      SqlParser.get[Option[Double]]("qualification")  ~
      SqlParser.get[Option[Double]]("statut")  ~
      SqlParser.get[Option[Double]]("modeconservationprincipal")  ~
      SqlParser.get[Option[Double]]("codepoint")  ~
      SqlParser.get[Option[Double]]("codeproducteur")  ~
      SqlParser.get[Option[Double]]("codepreleveur")  ~
      SqlParser.get[Option[Double]]("supportbiologique")  ~
      SqlParser.get[Option[Double]]("protocolebiologique")   ~
      SqlParser.get[Option[String]]("localisation") ~
      SqlParser.get[Option[Long]]("jobexecutionid") ~
      SqlParser.get[Option[String]]("accreditation") ~
      SqlParser.get[Option[Double]]("codecampagne") ~
      SqlParser.get[Option[DateTime]]("datemaj") ~
      SqlParser.get[Option[String]]("loginmaj") map {
      // Values bind by position, so the names here do not matter. The "supportbiologique" column
      // feeds support and "protocolebiologique" feeds method.
      case qualitometer~id~date~qualification~status~modeOfPrincipalConservation~point~producer~
        sampler~support~method~localization~jobExecutionId~accreditation~campaign~updateDate~updateLogin =>
        OperationLight(qualitometer, id, date, qualification, status, modeOfPrincipalConservation, point, producer,
          sampler, support, method, localization, jobExecutionId, accreditation, campaign, updateDate, updateLogin)
    }
  }
  /**
   * JSON keys follow the case class parameter names, such as qualitometer, not the database column
   * names.
   */
  implicit val format: Format[OperationLight] = Jsonx.formatCaseClass[OperationLight]
}
