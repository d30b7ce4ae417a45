package fr.belrabex.daeau.territory.matrix.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import play.api.libs.json.Format

/**
 * Represent the line of matrix's referential data
 * @param cultureId Culture identifier
 * @param department Department code
 * @param typeSuccession Type of succession
 * @param driveModeId Code mode culture
 * @param indicatorId ID of indicator
 * @param value Value corresponding to crossing
 */
case class MatriceRefData(cultureId: Long, department: String, typeSuccession: Int, driveModeId: Int, indicatorId: Int,
                          value: Option[Double]) {
  /**
   * Fields keep constructor order, and only value can be None, so each position always lines up
   * with the same column.
   */
  def toLight(): Seq[Option[Any]] = Seq(Some(cultureId), Some(department), Some(typeSuccession), Some(driveModeId),
    Some(indicatorId), value)
}

object MatriceRefData {
  /**
   * Parse a MatriceRefData from a ResultSet
   */
  def parser: RowParser[MatriceRefData] = {
    // Only valeur may be null, which becomes None. A null in any other column makes the row fail
    // to parse.
    get[Long]("cid") ~ get[String]("departement") ~ get[Int]("type_succession") ~
      get[Int]("mcid") ~ get[Int]("iid") ~ get[Option[Double]]("valeur") map {
      case cultureId ~ department ~ typeSuccession ~ driveModeId ~ indicatorId ~ value =>
        MatriceRefData(cultureId, department, typeSuccession, driveModeId, indicatorId, value)
    }
  }

  implicit val write: Format[MatriceRefData] = Jsonx.formatCaseClass[MatriceRefData]
}
