package fr.belrabex.daeau.station.mapSituation

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

case class MapSituationResult(id: Int,
                              simulationDate: DateTime,
                              code: Option[String],
                              name: Option[String] = None,
                              city: Option[String] = None,
                              townCode: Option[String] = None,
                              x: Option[Double] = None,
                              y: Option[Double] = None,
                              projection: Option[Int] = None,
                              trendLabel: Option[String] = None,
                              trendColor: Option[String] = None,
                              indicatorDate: Option[DateTime] = None,
                              indicatorValue: Option[Double] = None,
                              thresholdName: Option[String] = None,
                              thresholdValue: Option[Double] = None,
                              comment: Option[String] = None,
                              measureValue: Option[Double] = None,
                              lastMeasureDate: Option[DateTime] = None,
                              lastMeasureValue: Option[Double] = None,
                              stabilityMeasureValue: Option[Double] = None,
                              stabilityGap: Option[Double] = None,
                              creationDate: Option[DateTime] = None,
                              resultClass: Option[Int] = None)

object MapSituationResult {
  /**
   * Jsonx is used because this class has 23 fields, beyond the 22-field limit of Play JSON's own
   * macros.
   */
  implicit val format: Format[MapSituationResult] = Jsonx.formatCaseClass[MapSituationResult]

  /**
    *  Extract name and color parts from threshold blob field
    *     "#barely visible#|!Fluid" should return (Some, Some) whereas "Fluid" should return (Some("black"), Some)
    * @param th inline threshold (color and name)
    * @return tuple with Optional color and Optional name
    */
  def extractThreshold(th: Option[String]): (Option[String], Option[String]) =
    th match {
      case None => (None, None)
      // Without the separator the whole text is the name and the color defaults to "black", so a
      // value written by putThreshold from a name alone reads back with that color.
      case Some(t) => if (t.contains("|!")) {
        // Only the first and last parts are kept: "red|!a|!b" gives ("red", "b"), and "red|!"
        // gives ("red", "red") because split drops the trailing empty part.
        val parts = t.split("\\|!")
        (Some(parts.head), Some(parts.last))
      } else {(Some("black"), Some(t))}
    }

  /**
    * Put color and name of a threshold into 1 optional string
    * @param color threshold color
    * @param name threshold name
    * @return concatenation of color and name separated by |!
    */
  def putThreshold(color: Option[String], name: Option[String]): Option[String] =
    (color, name) match {
      // A color with no name is stored with the name "Inconnu", so extractThreshold still gets a
      // name back.
      case (Some(c), None) => Some(c + "|!" + "Inconnu")
      case (Some(c), Some(n)) => Some(c + "|!" + n)
      case (None, Some(n)) => Some(n)
      case _ => None
    }
}
