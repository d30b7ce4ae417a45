/*
 * Describes one per-map count row, with an optional class, threshold, color and date, that is read
 * from an SQL result with Anorm and converted to and from JSON.
 */
package fr.belrabex.daeau.iaeau.model.mapsituation

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

case class MapSituationStat(mapId: Int, classId: Option[Int], nb : Int,
                            mapName : String, threshold: Option[String] = None, color : Option[String] = None, date : Option[DateTime] = None)

object MapSituationStat {
  implicit val format: Format[MapSituationStat] = Jsonx.formatCaseClass[MapSituationStat]

  // columns are read by position, in the order of the case class fields
  implicit val parser: RowParser[MapSituationStat] = {
    // Anorm column positions start at 1, so the query must select exactly these seven columns in
    // this order; a column that is missing or of the wrong type fails the row.
    get[Int](1) ~
      get[Option[Int]](2) ~
      get[Int](3) ~ get[String](4) ~ get[Option[String]](5) ~ get[Option[String]](6) ~ get[Option[DateTime]](7) map {
      // SQL NULL in columns 2, 5, 6 or 7 gives None, while NULL in the other columns fails.
      case mapId ~ classId ~ nb ~ mapName ~ threshold ~ color ~ date =>
        MapSituationStat(mapId, classId, nb, mapName, threshold, color, date)
    }
  }
}
