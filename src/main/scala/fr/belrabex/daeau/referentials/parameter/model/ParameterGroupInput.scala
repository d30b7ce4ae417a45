/*
 * Describes a parameter group whose fields are all optional, and lets the same record be read from
 * database rows and converted to and from JSON. The row parser builds it from a query result, and
 * the JSON format reads and writes it using the case-class field names as keys.
 */
package fr.belrabex.daeau.referentials.parameter.model

import anorm.{RowParser, SqlParser, ~}
import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json.Format
import fr.belrabex.utils.DateTimeFormatUtil._

case class ParameterGroupInput (code: Option[Int],
                                name: Option[String],
                                status: Option[String],
                                author: Option[String],
                                creationDate: Option[DateTime],
                                updateDate: Option[DateTime],
                                description: Option[String],
                                parentCode: Option[Int])

object ParameterGroupInput {
  /**
   * Derives reads and writes for every field, so an implicit format for DateTime must be in scope.
   */
  implicit val parameterGroupFormat: Format[ParameterGroupInput] = Jsonx.formatCaseClass[ParameterGroupInput]

  implicit val parser: RowParser[ParameterGroupInput] = {
    // Every column is read as an Option, so a NULL value becomes None instead of failing the row.
    SqlParser.get[Option[Int]]("codegroupe") ~
    SqlParser.get[Option[String]]("nomgroupe") ~
    SqlParser.get[Option[String]]("statut") ~
    SqlParser.get[Option[String]]("auteur") ~
    SqlParser.get[Option[DateTime]]("datecreation") ~
    SqlParser.get[Option[DateTime]]("datemodification") ~
    SqlParser.get[Option[String]]("description") ~
    SqlParser.get[Option[Int]]("codegroupepere") map {
      // The pattern unpacks the chained results in chain order, so "codegroupepere" lands in
      // parentCode; reordering the chain without reordering this pattern would swap fields.
      case code ~ name ~ status ~ author ~ creationDate ~ updateDate ~ description ~ parentCode =>
        ParameterGroupInput(code, name, status, author, creationDate, updateDate, description, parentCode)
    }
  }
}
