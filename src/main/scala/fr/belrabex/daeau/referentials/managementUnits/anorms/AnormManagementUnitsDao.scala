/*
 * Looks up one management unit, a row of aep_uge, by its codeuge on the caller's connection.
 */
package fr.belrabex.daeau.referentials.managementUnits.anorms

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.referentials.managementUnits.itf.ManagementUnitsDao
import fr.belrabex.daeau.referentials.managementUnits.model.ManagementUnitInput
import javax.inject.Inject
import play.api.db.Database

class AnormManagementUnitsDao @Inject()(database: Database) extends ManagementUnitsDao {
  override def getManagementUnitWC(code: Int)(implicit c: Connection): Option[ManagementUnitInput] =
    // singleOpt gives None when no row matches and throws when more than one row matches.
    SQL"select * from aep_uge where codeuge = $code".as(ManagementUnitInput.parser.singleOpt)
}
