/*
 * A record of seven optional fields, built from SQL result rows by an Anorm parser and converted
 * to and from JSON through a Play Format.
 */
package fr.belrabex.daeau.installation.links.STEP.followPoints

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import play.api.libs.json.Format

case class STEPFollowPoint(
  idInstallation   : Option[Long],
  sandreCode       : Option[Long],
  internalCode     : Option[String],
  comment          : Option[String],
  x                : Option[Double],
  y                : Option[Double],
  projection       : Option[Double]
)

object STEPFollowPoint {
  // Columns are read by position (1-based)
  implicit val parser = {
      // Positions must follow the case class field order, so a query that selects columns in
      // another order fills the wrong fields or fails.
      get[Option[Long]](1) ~
      get[Option[Long]](2) ~
      get[Option[String]](3) ~
      get[Option[String]](4) ~
      get[Option[Double]](5) ~
      get[Option[Double]](6) ~
      get[Option[Double]](7) map {
      case idInstallation ~ sandreCode ~ internalCode ~ comment ~ x ~ y ~ projection =>
        STEPFollowPoint(idInstallation, sandreCode, internalCode, comment, x, y, projection)
    }
  }
  /**
   * The macro-derived format uses field names as JSON keys, so renaming a field changes the JSON
   * shape.
   */
  implicit val format: Format[STEPFollowPoint] = Jsonx.formatCaseClass[STEPFollowPoint]
}
