/*
 * Holds one journal row with its JSON format and an Anorm parser that builds it from the columns
 * codestation, codehydro, date_effet and typeid.
 */
package fr.belrabex.daeau.export.hydroportail

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

case class HydroportailJournal(id: Int,
                    code: String,
                    oldestUpdate: DateTime,
                    typeId: Int)

object HydroportailJournal {
  implicit val format: Format[HydroportailJournal] = Jsonx.formatCaseClass[HydroportailJournal]

  /**
   * Fails on a row whose column is missing or null.
   */
  val parser: RowParser[HydroportailJournal] = {
      get[Int]("codestation") ~
      get[String]("codehydro") ~
      get[DateTime]("date_effet") ~
      get[Int]("typeid") map {
      // Order follows the chain above; the values go to the constructor by position.
      case id ~ code ~ oldestUpdate ~ typeId =>
        HydroportailJournal(id, code, oldestUpdate, typeId)
    }
  }
}
