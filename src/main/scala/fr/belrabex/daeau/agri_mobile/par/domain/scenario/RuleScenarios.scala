/*
 * Turns rows of a rule-scenario table into RuleScenarios values through an Anorm row parser, and
 * gives the same class a Play JSON format. The parser reads the French-named columns into the
 * English-named fields, and nullable columns become Options.
 */
package fr.belrabex.daeau.agri_mobile.par.domain.scenario

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

case class RuleScenarios (id: Long, ruleType: String, label: String, cause: Option[String],
                          consequences: Option[String], description: Option[String], parameters: Option[String],
                          updateDate: Option[DateTime], updateLogin: Option[String])

object RuleScenarios {
  /**
   * Each column is looked up by name, so the query must select all nine; a null in id, typeregle
   * or libelle fails the row.
   */
  implicit val parser: RowParser[RuleScenarios] = {
    SqlParser.get[Long]("id") ~
      SqlParser.get[String]("typeregle") ~
      SqlParser.get[String]("libelle") ~
      SqlParser.get[Option[String]]("cause") ~
      SqlParser.get[Option[String]]("consequences") ~
      SqlParser.get[Option[String]]("description") ~
      SqlParser.get[Option[String]]("parametres") ~
      SqlParser.get[Option[DateTime]]("datemaj") ~
      SqlParser.get[Option[String]]("loginmaj") map {

      // The pattern binds values by position, so its order must match the chained getters above.
      case id ~ ruleType ~ label ~ cause ~ consequences ~ description ~ parameters ~ updateDate ~ updateLogin =>
        RuleScenarios(id, ruleType, label, cause, consequences, description, parameters, updateDate, updateLogin)
    }

  }

  /**
   * Jsonx derives both reading and writing of every field, despite the name writer.
   */
  implicit val writer: Format[RuleScenarios] = Jsonx.formatCaseClass[RuleScenarios]
}
