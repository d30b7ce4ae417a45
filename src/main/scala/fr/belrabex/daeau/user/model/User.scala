package fr.belrabex.daeau.user.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import play.api.libs.json.Format

/**
 * A row of utilisateurs. isAdmin is the raw admin flag, "1" for an administrator; contributorCode is
 * the contributor (codeintervenant) the user belongs to.
 */
case class User(login: String,
                isAdmin: Option[String],
                contributorCode: Option[Long])

object User {
  implicit val format: Format[User] = Jsonx.formatCaseClass[User]

  val parser: RowParser[User] = {
    // codeintervenant is a float8 column; its value is a whole contributor code.
    get[String]("login") ~
      get[Option[String]]("admin") ~
      get[Option[Double]]("codeintervenant") map {
      case login ~ isAdmin ~ contributorCode => User(login, isAdmin, contributorCode.map(_.toLong))
    }
  }
}
