package fr.belrabex.daeau.user.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

/**
 * A parameter of a user filter's request. parameterType is one of the codes of
 * fr.belrabex.constants.FilterParameterConstant (NUMBER, FLOATVALUE, SANDRE, ...).
 */
case class FilterParameter(module: String,
                           codeList: String,
                           name: String,
                           parameterType: Int,
                           value: Option[String])

object FilterParameter {
  implicit val format: Format[FilterParameter] = Jsonx.formatCaseClass[FilterParameter]
}
