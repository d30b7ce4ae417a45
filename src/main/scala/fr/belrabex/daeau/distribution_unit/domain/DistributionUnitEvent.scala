/*
 * Carries distribution-unit event rows from SQL results to JSON: the Anorm parser reads nine
 * nullable columns into the case class, and the Play format serializes the same fields.
 */
package fr.belrabex.daeau.distribution_unit.domain

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Every field is optional, so NULL columns become None; only idStation and number must be passed
 * explicitly.
 */
case class DistributionUnitEvent(idStation: Option[Int],
                                 number: Option[Int],
                                 date: Option[DateTime] = None,
                                 comment: Option[String] = None,
                                 eventHour: Option[DateTime] = None,
                                 contactCode: Option[Int] = None,
                                 updateLogin: Option[String] = None,
                                 updateDate: Option[DateTime] = None,
                                 eventType: Option[String] = None)

object DistributionUnitEvent {
  /**
   * The JSON keys come from the case class field names, so renaming a field changes the JSON
   * output.
   */
  implicit val format: Format[DistributionUnitEvent] = Jsonx.formatCaseClass[DistributionUnitEvent]

  /**
   * Columns are matched to fields by position in this chain, for example codeinstallation to
   * idStation and type to eventType.
   */
  val parser: RowParser[DistributionUnitEvent] = {
    get[Option[Int]]("codeinstallation")~
    get[Option[Int]]("numero")~
    get[Option[DateTime]]("dateevenement")~
    get[Option[String]]("commentaires")~
    get[Option[DateTime]]("heureevenement")~
    get[Option[Int]]("codecontact")~
    get[Option[String]]("loginmaj")~
    get[Option[DateTime]]("datemaj")~
    get[Option[String]]("type") map {

      // The pattern unpacks the left-nested ~ pairs in chain order, so an added column needs an
      // entry both here and in the chain.
      case idStation ~ number ~ date ~ comment ~ eventHour~ contactCode ~ updateLogin ~ updateDate ~
        eventType => DistributionUnitEvent(idStation, number, date, comment, eventHour, contactCode, updateLogin,
        updateDate, eventType)
    }
  }

}
