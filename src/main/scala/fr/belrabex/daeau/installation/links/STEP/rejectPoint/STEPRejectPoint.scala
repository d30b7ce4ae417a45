/*
 * Turns a result-set row into a STEPRejectPoint and converts that value to and from JSON. The
 * Anorm row parser reads fifteen columns by position, and the Play JSON format derives its keys
 * from the field names. Both are implicit, so any code that has them in scope picks them up.
 */
package fr.belrabex.daeau.installation.links.STEP.rejectPoint

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json._

/**
 * Every field is an Option, so a NULL column yields None instead of failing the row.
 */
case class STEPRejectPoint(idInstallation: Option[Long],
                           idPoint: Option[Long],
                           pointCode: Option[String],
                           envName: Option[String],
                           comment: Option[String],
                           x: Option[Double],
                           y: Option[Double],
                           projection: Option[Double],
                           rejectOver1500m: Option[Boolean],
                           sensitiveAreaName: Option[String],
                           nitrogenSensitivity: Option[Boolean],
                           nitrogenSensitivityOrderDate: Option[DateTime],
                           sensitivityPhosphorus: Option[Boolean],
                           sensitivityPhosphorusOrderDate: Option[DateTime],
                           envType: Option[Long])

object STEPRejectPoint {
  // Columns are read by position, in the order of the case class fields
  implicit val parser: RowParser[STEPRejectPoint] = {
    // Anorm positions start at 1, so a query must select these fifteen columns first, in this
    // order.
    get[Option[Long]](1) ~
    get[Option[Long]](2) ~
    get[Option[String]](3)~
    get[Option[String]](4)~
    get[Option[String]](5)~
    get[Option[Double]](6)~
    get[Option[Double]](7)~
    get[Option[Double]](8)~
    get[Option[Boolean]](9)~
    get[Option[String]](10)~
    get[Option[Boolean]](11)~
    get[Option[DateTime]](12)~
    get[Option[Boolean]](13)~
    get[Option[DateTime]](14)~
    // The chained ~ parsers build left-nested pairs. The pattern below takes them apart in the
    // same order they were read.
    get[Option[Long]](15) map {
      case idInstallation ~ idPoint ~ pointCode ~ envName ~ comment ~ x ~ y ~ projection ~
           rejectOver1500m ~ sensitiveAreaName ~ nitrogenSensitivity ~ nitrogenSensitivityOrderDate ~
           sensitivityPhosphorus ~ sensitivityPhosphorusOrderDate ~ envType =>
        STEPRejectPoint(idInstallation, idPoint, pointCode, envName,comment,x,y,projection,
        rejectOver1500m, sensitiveAreaName, nitrogenSensitivity, nitrogenSensitivityOrderDate,
        sensitivityPhosphorus, sensitivityPhosphorusOrderDate, envType)
    }
  }

  /**
   * Jsonx derives both Reads and Writes from the case-class field names.
   */
  implicit val format: Format[STEPRejectPoint] = Jsonx.formatCaseClass[STEPRejectPoint]
}
