/*
 * Turns one SQL result row of twelve nullable columns into a DangerWithType record and writes that
 * record out as JSON. The row parser reads the columns as a chain of typed getters and then
 * unpacks the chain, in the same order, into the case class constructor. No state is shared.
 */
package fr.belrabex.daeau.installation.model.pgsse

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json._

/**
 * Every field is an Option, so a SQL NULL in any column becomes None instead of making the row
 * fail to parse.
 */
case class DangerWithType(
    name: Option[String],
    intValue: Option[Int],
    code: Option[String],
    siret: Option[String],
    idCampaign: Option[Long],
    siteType: Option[Long],
    siteCode: Option[Long],
    comment: Option[String],
    definitionDate: Option[DateTime],
    dangerousSituation: Option[Long],
    resolutionDate: Option[DateTime],
    idDanger: Option[Long]
)

object DangerWithType {
  // Null fields are left out of the written JSON
  implicit val writes: Writes[DangerWithType] = Jsonx.formatCaseClass[DangerWithType]

  /**
   * Each column name must match the label the query gives it. For example, the "codecampagne"
   * column fills idCampaign and "typesite" fills siteType.
   */
  val parser: RowParser[DangerWithType] = {
      SqlParser.get[Option[String]]("nom") ~
      SqlParser.get[Option[Int]]("intvalue") ~
      SqlParser.get[Option[String]]("code") ~
      SqlParser.get[Option[String]]("siret") ~
      SqlParser.get[Option[Long]]("codecampagne") ~
      SqlParser.get[Option[Long]]("typesite") ~
      SqlParser.get[Option[Long]]("codesite") ~
      SqlParser.get[Option[String]]("commentaire") ~
      SqlParser.get[Option[DateTime]]("datedefinition") ~
      SqlParser.get[Option[Long]]("situationdangereuse") ~
      SqlParser.get[Option[DateTime]]("dateresolution") ~
      SqlParser.get[Option[Long]]("iddanger")
  }.map {
      // The pattern is matched by position. Several neighbouring fields share a type, such as
      // siteType and siteCode (both Long), so swapping them here would still compile but would put
      // values in the wrong fields.
      case name ~ intValue ~ code ~ siret ~ idCampaign ~ siteType ~ siteCode ~ comment ~ definitionDate ~
        dangerousSituation ~ resolutionDate ~ idDanger =>
          DangerWithType(
            name,
            intValue,
            code,
            siret,
            idCampaign,
            siteType,
            siteCode,
            comment,
            definitionDate,
            dangerousSituation,
            resolutionDate,
            idDanger
          )
  }
}
