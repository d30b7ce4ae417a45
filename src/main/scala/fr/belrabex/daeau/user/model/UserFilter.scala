package fr.belrabex.daeau.user.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * A filter saved by a user on a list (codeList) of a module; request holds its query.
 */
case class UserFilter(module: String,
                      codeList: String,
                      nameList: String,
                      order: String,
                      default: String,
                      filterSelection: Option[String],
                      filter: Option[String],
                      request: Option[String],
                      loginMaj: Option[String],
                      dateMaj: Option[DateTime])

object UserFilter {
  implicit val format: Format[UserFilter] = Jsonx.formatCaseClass[UserFilter]
}
