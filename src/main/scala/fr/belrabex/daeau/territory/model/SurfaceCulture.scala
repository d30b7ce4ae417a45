/*
 * Holds a crop name with an optional surface, parsed from SQL rows and serialized to JSON.
 */
package fr.belrabex.daeau.territory.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import play.api.libs.json.Format

case class SurfaceCulture(
  culture: String,
  surface: Option[Double] = None
)

object SurfaceCulture {
  // Columns are read by position: 1 = culture, 2 = surface
  implicit val parser: RowParser[SurfaceCulture] = {
    get[String](1) ~
      get[Option[Double]](2) map {
      case culture ~ surface =>
        SurfaceCulture(culture, surface)
    }
  }

  /**
   * Despite its name, this is a Format, so it also reads JSON.
   */
  implicit val writer: Format[SurfaceCulture] = Jsonx.formatCaseClass[SurfaceCulture]
}
