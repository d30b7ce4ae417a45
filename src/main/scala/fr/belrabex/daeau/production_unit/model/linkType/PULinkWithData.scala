/*
 * Flattens six kinds of production-unit link into one record type, so any link can be handled
 * through a single shape and a single JSON format. Each auxiliary constructor copies the eight
 * fields all kinds share, then the extras its kind carries. Every field a kind lacks keeps its
 * None default.
 */
package fr.belrabex.daeau.production_unit.model.linkType

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * The first eight parameters have no default, so each constructor must supply them; the last nine
 * default to None.
 */
case class PULinkWithData(id: Int,
                         linkType: Option[Int],
                         siteCode: Option[Double],
                         siteType: Option[Int],
                         startDate: Option[DateTime],
                         endDate: Option[DateTime],
                         updateDate: Option[DateTime],
                         updateLogin: Option[String],
                          code: Option[String] =  None,
                          name: Option[String] =  None,
                         nature: Option[String] =  None,
                          city: Option[String] =  None,
                          ressourceType: Option[String] = None,
                          nbFollowPoints: Option[Int] = None,
                          sector: Option[String] = None,
                          nbCity: Option[Int] = None,
                          nbFollow: Option[Double] = None) {

  /**
   * Fills code and name positionally, then skips nature and city by naming ressourceType and
   * nbFollowPoints, so nature and city stay None.
   */
  def this(res: PUResourceLink) = this(res.id, res.linkType, res.siteCode,
    res.siteType, res.startDate, res.endDate, res.updateDate, res.updateLogin, res.code, res.name, ressourceType = res.ressourceType, nbFollowPoints = res.nbFollowPoints)

  /**
   * Monitoring, production, job and distribution links share this positional pattern: fields
   * through city are set, and sector, nbCity, nbFollow, ressourceType and nbFollowPoints stay
   * None.
   */
  def this(mon: PUMonitoringLink) = this(mon.id, mon.linkType, mon.siteCode,
    mon.siteType, mon.startDate, mon.endDate, mon.updateDate, mon.updateLogin,  mon.code,  mon.name,  mon.nature,  mon.city)

  def this(prod: PUProdLink) = this(prod.id, prod.linkType, prod.siteCode,
    prod.siteType, prod.startDate, prod.endDate, prod.updateDate, prod.updateLogin,  prod.code,  prod.name,  prod.nature,  prod.city)

  def this(job: PUJobLink) = this(job.id, job.linkType, job.siteCode, job.siteType,
    job.startDate, job.endDate, job.updateDate, job.updateLogin, job.code,  job.name,  job.nature,  job.city)

  def this(distri: PUDistributionLink) = this(distri.id, distri.linkType, distri.siteCode, distri.siteType,
    distri.startDate, distri.endDate, distri.updateDate, distri.updateLogin, distri.code,  distri.name,  distri.nature,  distri.city)

  /**
   * Sets code positionally but skips name, so name stays None, while nature, sector, nbCity and
   * nbFollow are passed by name.
   */
  def this(udi: PUUDILink) = this(udi.id, udi.linkType, udi.siteCode,
    udi.siteType, udi.startDate, udi.endDate, udi.updateDate, udi.updateLogin,  udi.code, nature = udi.nature, sector = udi.sector, nbCity = udi.nbCity, nbFollow = udi.nbFollow)
}

object PULinkWithData {
  /**
   * The macro needs an implicit JSON format for every field type, DateTime included, to be in
   * scope where it expands.
   */
  implicit val format: Format[PULinkWithData] = Jsonx.formatCaseClass[PULinkWithData]

}
