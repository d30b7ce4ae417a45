/*
 * Holds a management unit record and converts it both ways: a derived JSON format reads and writes
 * it, and an Anorm row parser builds it from a database row with French column names. Only the
 * identifier is required; every other field is optional, so a SQL NULL or a missing JSON key
 * becomes None.
 */
package fr.belrabex.daeau.referentials.managementUnits.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json._

/**
 * The parser below calls this constructor by position, so reordering fields here could silently
 * swap values of the same type, such as the two codes or x and y.
 */
case class ManagementUnitInput(
  id         : String,
  name       : Option[String],
  descriptive: Option[String],
  supervisorCode       : Option[Long],
  operatorCode         : Option[Long],
  parent          : Option[Long],
  lowWaterStartDate    : Option[DateTime],
  lowWaterEndDate      : Option[DateTime],
  annualBreakdown      : Option[Boolean],
  monthlyBreakdown     : Option[Boolean],
  lowWaterVentilation  : Option[Boolean],
  lowWaterOutVentilation : Option[Boolean],
  x : Option[Double],
  y : Option[Double]
)

object ManagementUnitInput {
  /**
   * Derived from the case class, so JSON keys are the field names, such as "supervisorCode", not
   * the column names.
   */
  implicit val managementUnitInputFormat: Format[ManagementUnitInput] = Jsonx.formatCaseClass[ManagementUnitInput]

  val parser: RowParser[ManagementUnitInput] = {
      get[String]("identifiant") ~
      get[Option[String]]("nom") ~
      get[Option[String]]("descriptif") ~
      get[Option[Long]]("codemaitreouvrage") ~
      get[Option[Long]]("codeexploitant") ~
      get[Option[Long]]("parent") ~
      get[Option[DateTime]]("datedebutetiage") ~
      get[Option[DateTime]]("datefinetiage") ~
      get[Option[Boolean]]("ventilationannuelle") ~
      get[Option[Boolean]]("ventilationmensuelle") ~
      get[Option[Boolean]]("ventilationetiage") ~
      get[Option[Boolean]]("ventilationhorsetiage") ~
      get[Option[Double]]("x") ~
      get[Option[Double]]("y") map {
      // Values bind in the order the getters are chained, so "codeexploitant" lands in
      // operatorCode.
      case id ~ name ~ descriptive ~ supervisorCode ~ operatorCode ~ parent ~ lowWaterStartDate ~ lowWaterEndDate ~
        annualBreakdown ~ monthlyBreakdown ~ lowWaterVentilation ~ lowWaterOutVentilation ~ x ~ y =>
        ManagementUnitInput(id, name, descriptive, supervisorCode, operatorCode, parent, lowWaterStartDate,
          lowWaterEndDate, annualBreakdown, monthlyBreakdown, lowWaterVentilation, lowWaterOutVentilation, x, y)
    }
  }

  /**
   * Reads only "id" as a String, so a body missing the other fields still validates.
   */
  val idRead: Reads[String] = (JsPath \ "id").read[String]
}
