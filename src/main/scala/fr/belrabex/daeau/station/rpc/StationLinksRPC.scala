/*
 * Asks another service over routed RPC messages for watermass and aquifer link names and level
 * min/max statistics for stations, blocking the caller until each reply arrives.
 */
package fr.belrabex.daeau.station.rpc
import fr.belrabex.rabbitmq.api.constant.StationRouting
import fr.belrabex.rabbitmq.util.JobLogUtil
import play.api.libs.json.Json
import scala.concurrent.duration._
import scala.concurrent.Await

class StationLinksRPC {
  def getWatermassLinksWithNames(ids: Seq[Int], stationType: String): Seq[ReferentialLinkName] = {
    // Each request body is a JSON object of the ids and station type, plus typeId for the level
    // statistics; Await.result waits at most five minutes, then throws a TimeoutException.
    Await.result(JobLogUtil.sendRPC[Seq[ReferentialLinkName]](StationRouting.STATION_WATERMASS_LINKS_WITH_NAMES, Json.obj("ids" -> ids, "stationType" -> stationType).toString),
      5.minutes)
  }

  def getAquiferLinksWithNames(ids: Seq[Int], stationType: String): Seq[ReferentialLinkName] = {
    Await.result(JobLogUtil.sendRPC[Seq[ReferentialLinkName]](StationRouting.STATION_AQUIFER_LINKS_WITH_NAMES, Json.obj("ids" -> ids, "stationType" -> stationType).toString),
      5.minutes)
  }

  def getLevelsMinMaxStats(ids: Seq[Int], stationType: String, typeId: Int): Seq[MinMaxLevelStat] = {
    Await.result(JobLogUtil.sendRPC[Seq[MinMaxLevelStat]](StationRouting.STATION_LEVEL_MIN_MAX_STATS,
      Json.obj("ids" -> ids, "stationType" -> stationType, "typeId" -> typeId).toString), 5.minutes)
  }
}
