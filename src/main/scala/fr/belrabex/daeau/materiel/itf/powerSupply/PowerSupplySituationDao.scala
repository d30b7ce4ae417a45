/*
 * Declares data access for power supply situations, which Guice binds to
 * AnormPowerSupplySituationDao. Reads return PowerSupplySituation values. Creation takes a
 * PowerSupplySituationInput, and updates take the full model; both also take the user's login.
 */
package fr.belrabex.daeau.materiel.itf.powerSupply

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.powerSupply.AnormPowerSupplySituationDao
import fr.belrabex.daeau.materiel.domain.Input.PowerSupplySituationInput
import fr.belrabex.daeau.materiel.domain.model.powerSupply.PowerSupplySituation

@ImplementedBy(classOf[AnormPowerSupplySituationDao])
trait PowerSupplySituationDao {
  def getPowerSupplySituations(idPowerSupply: Int): Seq[PowerSupplySituation]
  def getPowerSupplySituation(idPowerSupplySituation: Int): Option[PowerSupplySituation]
  def getSituationsByEvent(eventId: Int, stationType: Int, stationId: Int): Seq[PowerSupplySituation]
  def getLastPowerSupplySituation(idSite: Int, typeSite: Int): Seq[PowerSupplySituation]
  /**
   * This overload, by power supply, gives at most one situation, while the overload by site and
   * site type returns a sequence.
   */
  def getLastPowerSupplySituation(idPowerSupply: Int): Option[PowerSupplySituation]
  def getAllLastSituation(): Seq[PowerSupplySituation]
  def getAllAuthorizeLastSituation(code: Double, login: String): Seq[PowerSupplySituation]
  def getAllMaintenancePowerSupply(): Seq[PowerSupplySituation]
  def getPowerSupplyToReplace(): Seq[PowerSupplySituation]
  def create(powerSupplySituationInput: PowerSupplySituationInput, login: String): (Int, Int)
  /**
   * The WithConnection variants run on the caller's implicit Connection, so several writes can
   * share one transaction. The other variants take no connection.
   */
  def createWithConnection(powerSupplySituationInput: PowerSupplySituationInput, login: String)(implicit c: Connection): (Int, Int)
  def update(powerSupplySituation: PowerSupplySituation, login: String): Int
  def updateWithConnection(powerSupplySituation: PowerSupplySituation, login: String)(implicit c: Connection): Int
  def delete(id: Int): Int
}
