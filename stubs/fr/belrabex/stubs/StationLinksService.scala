// Stand-in for the outside station service that answers the station RPCs of the maker's messaging
// library (StationRouting keys), written from its callers (StationLinksRPC). It serves the links
// and level stats it is given.
package fr.belrabex.stubs

import fr.belrabex.daeau.station.rpc.{MinMaxLevelStat, ReferentialLinkName}
import fr.belrabex.rabbitmq.api.RPCRegistry
import fr.belrabex.rabbitmq.api.constant.StationRouting
import play.api.libs.json.{JsValue, Json}

/**
 * A station's link to a watermass or an aquifer.
 * @param kind StationLinksService.WATERMASS or StationLinksService.AQUIFER
 */
case class StationReferentialLink(stationId: Int, stationType: String, kind: String, code: String, name: Option[String])

/** A station's min/max level for a data type. */
case class StationLevelStat(stationId: Int, stationType: String, typeId: Int, min: Option[Double], max: Option[Double])

class StationLinksService(links: Seq[StationReferentialLink], levelStats: Seq[StationLevelStat] = Seq()) {
  import StationLinksService._

  /** Registers the responders of the three station routes. */
  def start(): Unit = {
    RPCRegistry.register(StationRouting.STATION_WATERMASS_LINKS_WITH_NAMES, linksOf(WATERMASS))
    RPCRegistry.register(StationRouting.STATION_AQUIFER_LINKS_WITH_NAMES, linksOf(AQUIFER))
    // {"ids": [..], "stationType": "...", "typeId": n} -> [MinMaxLevelStat]
    RPCRegistry.register(StationRouting.STATION_LEVEL_MIN_MAX_STATS, message => {
      val json = Json.parse(message)
      val (ids, stationType) = idsAndType(json)
      val typeId = (json \ "typeId").as[Int]
      Json.toJson(levelStats.filter(s => ids.contains(s.stationId) && s.stationType == stationType && s.typeId == typeId)
        .map(s => MinMaxLevelStat(s.stationId, s.typeId, s.min, s.max))).toString
    })
  }

  def stop(): Unit = {
    RPCRegistry.unregister(StationRouting.STATION_WATERMASS_LINKS_WITH_NAMES)
    RPCRegistry.unregister(StationRouting.STATION_AQUIFER_LINKS_WITH_NAMES)
    RPCRegistry.unregister(StationRouting.STATION_LEVEL_MIN_MAX_STATS)
  }

  // {"ids": [..], "stationType": "..."} -> [ReferentialLinkName]
  private def linksOf(kind: String)(message: String): String = {
    val (ids, stationType) = idsAndType(Json.parse(message))
    Json.toJson(links.filter(l => l.kind == kind && ids.contains(l.stationId) && l.stationType == stationType)
      .map(l => ReferentialLinkName(l.stationId, l.code, l.name))).toString
  }

  private def idsAndType(json: JsValue): (Seq[Int], String) =
    ((json \ "ids").as[Seq[Int]], (json \ "stationType").as[String])
}

object StationLinksService {
  val WATERMASS = "watermass"
  val AQUIFER = "aquifer"
}
