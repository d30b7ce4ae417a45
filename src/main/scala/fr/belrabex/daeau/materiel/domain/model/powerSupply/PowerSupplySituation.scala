/*
 * Models one stored situation of a power supply and reads it from a database row with Anorm. The
 * parser maps each column of mat_batteries_situations to the field in the same position. A query
 * using it must therefore select all fifteen columns under these names.
 */
package fr.belrabex.daeau.materiel.domain.model.powerSupply

import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime

case class PowerSupplySituation(
  idPowerSupplySituation: Int,
  siteCode: Option[Int],
  siteType: Option[Int],
  siteName: Option[String],
  idPowerSupply: Int,
  statusCode: Option[Int],
  comment: Option[String],
  situationDate: Option[DateTime],
  situationEndDate: Option[DateTime],
  plannedRenewalDate: Option[DateTime],
  campaignCode: Option[Int],
  eventCode: Option[Int],
  administratorCode: Option[Int],
  updateLogin: Option[String],
  updateDate: Option[DateTime]
)

object PowerSupplySituation {
  // Columns of mat_batteries_situations, read by name
  val parser: RowParser[PowerSupplySituation] = {
    // Only idbatteriesituation and idbatterie are read without Option, so a NULL in either of them
    // makes the row fail to parse. A NULL in any of the other thirteen columns gives None.
    get[Int]("idbatteriesituation") ~
    get[Option[Int]]("codesite") ~
    get[Option[Int]]("typesite") ~
    get[Option[String]]("libellesite") ~
    get[Int]("idbatterie") ~
    get[Option[Int]]("codeetat") ~
    get[Option[String]]("commentaire") ~
    get[Option[DateTime]]("datesituation") ~
    get[Option[DateTime]]("datefinsituation") ~
    get[Option[DateTime]]("daterenouvellementprevue") ~
    get[Option[Int]]("codecampagne") ~
    get[Option[Int]]("codeevenement") ~
    get[Option[Int]]("codegestionnaire") ~
    get[Option[String]]("loginmaj") ~
    get[Option[DateTime]]("datemaj") map {
      case idPowerSupplySituation ~ siteCode ~ siteType ~ siteName ~ idPowerSupply ~ statusCode ~ comment ~
        situationDate ~ situationEndDate ~ plannedRenewalDate ~ campaignCode ~ eventCode ~ administratorCode ~
        updateLogin ~ updateDate =>
        // Arguments follow the order of the pattern above. Several neighbouring fields share a
        // type, such as situationDate and situationEndDate. A swap here would still compile but
        // would put a value in the wrong field.
        PowerSupplySituation(idPowerSupplySituation, siteCode, siteType, siteName, idPowerSupply, statusCode, comment,
          situationDate, situationEndDate, plannedRenewalDate, campaignCode, eventCode, administratorCode,
          updateLogin, updateDate)
    }
  }
}
