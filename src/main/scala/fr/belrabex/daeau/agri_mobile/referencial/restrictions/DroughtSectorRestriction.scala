/*
 * Maps sector drought restriction rows from SQL into a case class through an Anorm parser, with a
 * derived Play JSON format for exchange.
 */
package fr.belrabex.daeau.agri_mobile.referencial.restrictions

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

case class DroughtSectorRestriction(
  idSector: Long,
  idRestriction: Option[Long],
  exemption: Option[String],
  updateDate: Option[DateTime],
  updateLogin: Option[String],
  resourceType: Option[Int],
  entryFrequency: Option[Int],
  entryFrequencyDay: Option[Int]
)

object DroughtSectorRestriction {
  /**
   * JSON keys follow the case class field names, not the SQL column names.
   */
  implicit val format: Format[DroughtSectorRestriction] = Jsonx.formatCaseClass[DroughtSectorRestriction]

  val parser: RowParser[DroughtSectorRestriction] = {
      // Option columns give None on SQL NULL; a NULL codesecteur fails the row.
      get[Long]("codesecteur") ~
      get[Option[Long]]("idrestriction") ~
      get[Option[String]]("commentaire") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("loginmaj") ~
      get[Option[Int]]("typeressource") ~
      get[Option[Int]]("frequencedesaisie") ~
      get[Option[Int]]("jourdesaisie") map {
      // Binding is positional, so this order must match the get chain; swapped same-typed columns
      // would still compile.
      case idSector ~ idRestriction ~ exemption ~ updateDate ~ updateLogin ~ resourceType ~
          entryFrequency ~ entryFrequencyDay =>
        DroughtSectorRestriction(idSector, idRestriction, exemption, updateDate, updateLogin, resourceType,
          entryFrequency, entryFrequencyDay)
      }
  }
}
