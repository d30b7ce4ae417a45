/*
 * Holds one piezometer measurement row, built from SQL columns by the Anorm parser and read or
 * written as JSON through the Play format.
 */
package fr.belrabex.daeau.piezometry.domain

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

case class PiezometryPrel(
   idPiezometer: Option[Long],
   code: Option[String],
   designation: Option[String],
   name: Option[String],
   measureDate: Option[DateTime],
   value: Option[Double])

object PiezometryPrel {
  /**
   * JSON keys follow the case-class field names, not the SQL column names.
   */
  implicit val format: Format[PiezometryPrel] = Jsonx.formatCaseClass[PiezometryPrel]
  val parser = {
    // Each column is read as an Option, so a NULL value becomes None instead of failing the row.
    get[Option[Long]]("codepiezometre") ~
      get[Option[String]]("codebss") ~
      get[Option[String]]("designation") ~
      get[Option[String]]("nom") ~
      get[Option[DateTime]]("date") ~
      get[Option[Double]]("valeur") map {
      // The ~ pattern unpacks the chained columns by position: codepiezometre becomes
      // idPiezometer, codebss becomes code, nom becomes name, date becomes measureDate, and valeur
      // becomes value.
      case idPiezometer ~ code ~ designation ~ name ~ measureDate ~ value =>
        PiezometryPrel(idPiezometer, code, designation, name, measureDate, value)
    }
  }
}
