/*
 * Converts piezometer event records between database rows, JSON and a Scala value. The case class
 * has two required numeric keys. Its many optional measurements, flags, dates and comments default
 * to None, so callers can build partial events. The row parser reads each column by name and fills
 * the class by position, while the JSON formats are derived from the case class fields. Separate
 * readers take a station id, a campaign id, or an event paired with a user string out of incoming
 * JSON.
 */
package fr.belrabex.daeau.piezometry.domain

import anorm.{RowParser, SqlParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.{JsPath, Reads, Writes}
import fr.belrabex.utils.DateTimeFormatUtil._
import play.api.libs.functional.syntax._
import SqlParser._
import ai.x.play.json.Jsonx
import ai.x.play.json.Encoders.encoder

/**
 * Only code and number are required, so PiezometerEvent(12.0, 1.0) is a valid event with every
 * other field None.
 */
case class PiezometerEvent (code: Double, number: Double, date : Option[DateTime] = None, volt: Option[Double] = None,
                            ns: Option[Double] = None, nc: Option[Double] = None, comment: Option[String] = None,
                            chgtpiles: Option[String] = None, graph: Option[String] = None,
                            bankExport: Option[String] = None, eventType: Option[String] = None,
                            problem: Option[String] = None, solution: Option[String]= None,
                            eventHour: Option[DateTime] = None, razstation: Option[String] = None,
                            valeurcalee: Option[Double] = None, sondeTemperature: Option[Double] = None,
                            centralTemperature: Option[Double] = None, contactCode: Option[Int] = None,
                            closeDate: Option[DateTime] = None, campaignCode: Option[Int] = None,
                            updateDate: Option[DateTime] = None, updateLogin : Option[String] = None,
                            startDate: Option[DateTime] = None, endDate: Option[DateTime] = None,
                            params: Option[String] = None, downloadData: Option[Boolean] = None,
                            transmissionPowerSupplyUpdate: Option[Boolean] = None,
                            transmissionTest: Option[Boolean] = None, calibrationUpdate: Option[Boolean] = None,
                            sensorPowerSupplyUpdate: Option[Boolean] = None,
                            transmissionPowerSupplyReplacementDate: Option[DateTime] = None,
                            sensorVoltage: Option[Double] = None,
                            sensorPowerSupplyReplacementDate: Option[DateTime] = None,
                            replaceDesiccant: Option[Boolean] = None, replaceORings: Option[Boolean] = None,
                            firmwareUpdate: Option[Boolean] = None,
                            commentairetransmission: Option[String] = None,
                            jobexecutionid: Option[Long] = None
                           )

object PiezometerEvent {
  /**
   * Chains one getter per column with ~, in case class field order. The first two getters are not
   * optional, so a row with NULL codepiezometre or numero fails to parse. Every other column turns
   * SQL NULL into None.
   */
  val parser: RowParser[PiezometerEvent] = {
    get[Double]("codepiezometre") ~
      get[Double]("numero") ~
      get[Option[DateTime]]("dateevenement") ~
      get[Option[Double]]("volt") ~
      get[Option[Double]]("ns") ~
      get[Option[Double]]("nc") ~
      get[Option[String]]("commentaires") ~
      get[Option[String]]("chgtpiles") ~
      get[Option[String]]("graphique") ~
      get[Option[String]]("exportbanque") ~
      get[Option[String]]("type") ~
      get[Option[String]]("probleme") ~
      get[Option[String]]("solution") ~
      get[Option[DateTime]]("heureevenement") ~
      get[Option[String]]("razstation") ~
      get[Option[Double]]("valeurcalee") ~
      get[Option[Double]]("temperaturesonde") ~
      get[Option[Double]]("temperaturecentrale") ~
      get[Option[Int]]("codecontact") ~
      get[Option[DateTime]]("datecloture") ~
      get[Option[Int]]("codecampagne") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("loginmaj") ~
      get[Option[DateTime]]("datedebut") ~
      get[Option[DateTime]]("datefin") ~
      get[Option[String]]("params") ~
      get[Option[Boolean]]("downloaddata") ~
      get[Option[Boolean]]("majalimtransmission") ~
      get[Option[Boolean]]("testtransmission") ~
      get[Option[Boolean]]("majrecalibration") ~
      get[Option[Boolean]]("majalimentationcapteur") ~
      get[Option[DateTime]]("dateremplacementpiletransmission") ~
      get[Option[Double]]("voltcapteur") ~
      get[Option[DateTime]]("dateremplacementpilecapteur") ~
      get[Option[Boolean]]("dessicantremplace") ~
      get[Option[Boolean]]("jointstorriquesremplaces") ~
      get[Option[Boolean]]("majfirmware") ~
      get[Option[String]]("commentairetransmission")~
      get[Option[Long]]("jobexecutionid") map {
      // The pattern must follow the getter order exactly. Neighbours often share a type, as in the
      // Option[String] run from commentaires to solution, so a misplaced name still compiles but
      // puts values in the wrong fields.
      case code ~ number ~ date ~ volt ~ ns ~ nc ~ comment ~ chgtpiles ~ graph ~ bankExport ~ eventType ~
        problem ~ solution ~ eventHour ~ razstation ~ valeurcalee ~ sondeTemperature ~ centralTemperature ~
        contactCode ~ closeDate ~ campaignCode ~ updateDate ~ updateLogin ~ startDate ~ endDate ~ params ~
        downloadData ~ transmissionPowerSupplyUpdate ~ transmissionTest ~ calibrationUpdate ~
        sensorPowerSupplyUpdate ~ transmissionPowerSupplyReplacementDate ~ sensorVoltage ~
        sensorPowerSupplyReplacementDate ~ replaceDesiccant ~ replaceORings ~ firmwareUpdate ~
        commentairetransmission ~ jobexecutionid =>
        // The arguments are positional, so their order must match the case class declaration.
        PiezometerEvent(code, number, date, volt, ns, nc, comment, chgtpiles, graph, bankExport, eventType, problem,
          solution, eventHour, razstation, valeurcalee, sondeTemperature, centralTemperature, contactCode,
          closeDate, campaignCode, updateDate, updateLogin, startDate, endDate, params, downloadData,
          transmissionPowerSupplyUpdate, transmissionTest, calibrationUpdate, sensorPowerSupplyUpdate,
          transmissionPowerSupplyReplacementDate, sensorVoltage, sensorPowerSupplyReplacementDate,
          replaceDesiccant, replaceORings, firmwareUpdate, commentairetransmission, jobexecutionid)
    }
  }

  /**
   * Jsonx builds the format from the case class, which lets a class with more than 22 fields get
   * JSON support. JSON keys follow the Scala field names, not the database column names.
   */
  implicit val piezometerEventReads: Reads[PiezometerEvent] = Jsonx.formatCaseClass[PiezometerEvent]
  implicit val piezometerEventWrites: Writes[PiezometerEvent] = Jsonx.formatCaseClass[PiezometerEvent]

  /**
   * Reads only the "id" property and yields a JsError when it is missing or not numeric.
   */
  val codeStationRead: Reads[Double] = {
    (JsPath \ "id").read[Double]
  }

  /**
   * Reads "idCampaign" as an Int, so a fractional number is rejected.
   */
  val codeCampaignnRead: Reads[Int] = {
    (JsPath \ "idCampaign").read[Int]
  }

  /**
   * Expects an object with both "piezometerEvent" and "user". The nested event goes through
   * piezometerEventReads, and errors from either property are gathered into one JsError.
   */
  val piezometerEventUserReads: Reads[Tuple2[PiezometerEvent, String]] = (
      (JsPath \ "piezometerEvent").read[PiezometerEvent] and
      (JsPath \ "user").read[String]
  ).tupled
}
