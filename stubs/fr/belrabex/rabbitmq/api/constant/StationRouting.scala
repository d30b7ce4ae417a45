// Stand-in for the maker's messaging library fr.belrabex.rabbitmq, written from its callers only
// (StationLinksRPC): routing keys of the station RPCs.
package fr.belrabex.rabbitmq.api.constant

object StationRouting {
  val STATION_WATERMASS_LINKS_WITH_NAMES = "station.watermass.links.names"
  val STATION_AQUIFER_LINKS_WITH_NAMES = "station.aquifer.links.names"
  val STATION_LEVEL_MIN_MAX_STATS = "station.level.minmax.stats"
}
