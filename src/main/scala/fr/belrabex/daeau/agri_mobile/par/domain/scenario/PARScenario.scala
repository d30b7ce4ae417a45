/*
 * Holds one scenario record, read from database rows through an Anorm row parser and converted to
 * and from JSON through a derived Play format.
 */
package fr.belrabex.daeau.agri_mobile.par.domain.scenario

import anorm.{RowParser, _}
import anorm.SqlParser._
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import ai.x.play.json.Jsonx
import ai.x.play.json.Encoders.encoder
import play.api.libs.json.Format

case class PARScenario(id: Long, idPAR: Long, managementCode: Long, name: String, description: Option[String],
                       statusCode: Option[Int], updateLogin: Option[String], updateDate: Option[DateTime])
object PARScenario {
  implicit val parser: RowParser[PARScenario] = {
      // Columns are matched by name in this order; a null in a non-Option column such as nom fails
      // the row.
      get[Long]("id") ~
      get[Long]("idpar") ~
      get[Long]("codeuge") ~
      get[String]("nom") ~
      get[Option[String]]("description") ~
      get[Option[Int]]("codestatut") ~
      get[Option[String]]("loginmaj") ~
      get[Option[DateTime]]("datemaj") map {
      case id ~ idPAR ~ managementCode ~ name ~ description ~ statusCode ~ updateLogin ~ updateDate =>
        PARScenario(id, idPAR, managementCode, name, description, statusCode, updateLogin, updateDate)
    }
  }

  /**
   * Despite its name, this is a full Format that reads and writes JSON using the field names as
   * keys.
   */
  implicit val writer: Format[PARScenario] = Jsonx.formatCaseClass[PARScenario]
}
