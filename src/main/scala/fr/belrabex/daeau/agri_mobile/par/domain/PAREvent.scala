/*
 * Turns a row of event data for one idPAR into an immutable PAREvent and converts it to and from
 * JSON. The implicit row parser reads columns by position, and the implicit format serves JSON.
 */
package fr.belrabex.daeau.agri_mobile.par.domain

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

case class PAREvent(
  idPAR: Long,
  number: Option[Long] = None,
  eventDate: Option[DateTime] = None,
  comment: Option[String] = None,
  eventType: Option[String] = None,
  associateType: Option[String] = None,
  associateId: Option[Long] = None,
  closeDate: Option[DateTime] = None,
  updateDate: Option[DateTime] = None,
  updateLogin: Option[String] = None,
  jobexecutionid: Option[Long] = None
)

object PAREvent {
  implicit val parser: RowParser[PAREvent] = {
    // Columns are read by 1-based position, so the query must select them in field order; a null
    // in column 1 fails the parse, while nulls in columns 2 to 11 become None.
    get[Long](1) ~
    get[Option[Long]](2) ~
    get[Option[DateTime]](3) ~
    get[Option[String]](4) ~
    get[Option[String]](5) ~
    get[Option[String]](6) ~
    get[Option[Long]](7) ~
    get[Option[DateTime]](8) ~
    get[Option[DateTime]](9) ~
    get[Option[String]](10) ~
    get[Option[Long]](11) map {
      case idPAR ~ number ~ eventDate ~ comment ~ eventType ~ associateType ~ associateId ~ closeDate ~ updateDate ~
        updateLogin ~ jobexecutionid =>
        PAREvent(idPAR, number, eventDate, comment, eventType, associateType, associateId, closeDate, updateDate,
          updateLogin, jobexecutionid)}
  }

  /**
   * Despite its name, this is a full Format that both reads and writes JSON, derived from the
   * case-class fields.
   */
  implicit val writes: Format[PAREvent] = Jsonx.formatCaseClass[PAREvent]
}
