/*
 * Turns a three-integer database row into a CmsTrad record with an Anorm parser, and derives the
 * record's JSON format from its case class fields.
 */
package fr.belrabex.daeau.cms.domain

import anorm.{RowParser, ~}
import play.api.libs.json.Format
import anorm.SqlParser.get
import ai.x.play.json.Jsonx
import ai.x.play.json.Encoders.encoder

case class CmsTrad(idCms: Int, idCmsTrad: Int, codeLanguage: Int)

object CmsTrad{
  implicit val parser: RowParser[CmsTrad] = {
    // Columns are read by 1-based position, not name, so the query must select idCms, idCmsTrad
    // and codeLanguage in that order.
    get[Int](1) ~
      get[Int](2) ~
      get[Int](3) map {
      case idCms ~ idCmsTrad ~ codeLanguage=>
        CmsTrad(idCms, idCmsTrad, codeLanguage)
    }
  }

  implicit val read: Format[CmsTrad] = Jsonx.formatCaseClass[CmsTrad]
}
