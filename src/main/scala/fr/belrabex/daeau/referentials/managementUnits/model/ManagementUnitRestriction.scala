/*
 * Models one restriction record keyed by a management code, with a Play JSON format and an Anorm
 * row parser that reads database columns into it.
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
 * Only managementCode is required; every other field may be absent, and exemption is filled from
 * the commentaire column.
 */
case class ManagementUnitRestriction (managementCode: Long,
                         idRestriction : Option[Long],
                         exemption: Option[String],
                         updateDate: Option[DateTime],
                         updateLogin: Option[String],
                         resourceType: Option[Int],
                         entryFrequency: Option[Int],
                         entryFrequencyDay: Option[Int]
                        )

object ManagementUnitRestriction {
  /**
   * JSON keys follow the case class field names, not the database column names.
   */
  implicit val managementUnitFormat: Format[ManagementUnitRestriction] = Jsonx.formatCaseClass[ManagementUnitRestriction]

  val parser: RowParser[ManagementUnitRestriction] = {
    // codeuge is read as a plain Long, so a null in that column makes the row fail to parse.
    get[Long]("codeuge") ~
      get[Option[Long]]("idrestriction") ~
      get[Option[String]]("commentaire") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("loginmaj") ~
      get[Option[Int]]("typeressource")~
      get[Option[Int]]("frequencedesaisie")~
      get[Option[Int]]("jourdesaisie") map {
      // The pattern binds by position in the ~ chain, so reordering the columns would silently
      // swap same-typed fields such as resourceType and entryFrequency.
      case managementCode ~ idRestriction ~ exemption ~ updateDate ~ updateLogin~resourceType ~ entryFrequency~ entryFrequencyDay =>
        ManagementUnitRestriction(managementCode, idRestriction, exemption, updateDate, updateLogin, resourceType,
          entryFrequency, entryFrequencyDay)
    }
  }
}
