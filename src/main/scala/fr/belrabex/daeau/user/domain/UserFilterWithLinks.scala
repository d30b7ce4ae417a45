/*
 * Combines a user filter's fields with an optional list of filter parameters and gives the result
 * a Play JSON format. The secondary constructor copies ten fields from a UserFilter and wraps the
 * parameters. The companion's implicit format serializes and parses the combined record.
 */
package fr.belrabex.daeau.user.domain

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.daeau.user.model.{FilterParameter, UserFilter}
import org.joda.time.DateTime
import play.api.libs.json.Format
import fr.belrabex.utils.DateTimeFormatUtil.{datetimeFormat, datetimeFormatOpt}

case class  UserFilterWithLinks (module: String,
                                 codeList: String,
                                 nameList: String,
                                 order: String,
                                 default: String,
                                 filterSelection: Option[String],
                                 filter: Option[String],
                                 request: Option[String],
                                 loginMaj: Option[String],
                                 dateMaj: Option[DateTime],
                                 link_parameters: Option[Seq[FilterParameter]] = None) {
  /**
   * Building from a UserFilter always sets link_parameters to Some, even for an empty sequence, so
   * only the primary constructor yields None.
   */
  def this(filter: UserFilter, parameters: Seq[FilterParameter]) = {
    this(filter.module, filter.codeList, filter.nameList, filter.order,
      filter.default, filter.filterSelection, filter.filter, filter.request,
      filter.loginMaj, filter.dateMaj, Some(parameters))
  }
}

object UserFilterWithLinks {
  /**
   * Jsonx derives the format from the case class fields, and dateMaj depends on the imported
   * implicit DateTime formats being in scope here.
   */
  implicit val format: Format[UserFilterWithLinks] = Jsonx.formatCaseClass[UserFilterWithLinks]
}
