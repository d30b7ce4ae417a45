/*
 * Holds one record keyed by a station id, with optional type, model, login and parameters, start
 * and optional end dates, a status and a model id; it is read from database rows by an Anorm
 * parser and converted to and from JSON by a derived Play format.
 */
package fr.belrabex.daeau.iaeau.iaeauLearning

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import fr.belrabex.utils.DateTimeFormatUtil.{datetimeFormat, datetimeFormatOpt}
import org.joda.time.DateTime
import play.api.libs.json.Format

case class IAEauLearning (
    idStation : Long,
    typeStation : Option[Int],
    modele : Option[String],
    apprentissageId : String,
    dateDebut : DateTime,
    dateFin : Option[DateTime],
    login : Option[String],
    statut : Int,
    parametres : Option[String],
    modelId: Int
)

object IAEauLearning {
    /**
     * The JSON keys follow the case class field names, and the imported implicit formats handle
     * the date fields.
     */
    implicit val format: Format[IAEauLearning] = Jsonx.formatCaseClass[IAEauLearning]

    val parser: RowParser[IAEauLearning] = {
        // Columns are read by name; only the Option columns accept SQL null, so a null station id,
        // learning id, start date, status or model id fails the row.
        get[Long]("idstation") ~
        get[Option[Int]]("typestation") ~
        get[Option[String]]("modele") ~
        get[String]("apprentissageid") ~
        get[DateTime]("datedebut") ~
        get[Option[DateTime]]("datefin") ~
        get[Option[String]]("login") ~
        get[Int]("statut") ~
        get[Option[String]]("parametres")~
        get[Int]("idmodele") map {
        // The model id is read from the idmodele column but is written to JSON under the key
        // modelId.
        case idStation ~ typeStation ~ modele ~ apprentissageId ~ dateDebut ~ dateFin ~ login ~ statut ~ parametres ~ modelId =>
            IAEauLearning(idStation, typeStation, modele, apprentissageId, dateDebut, dateFin, login, statut, parametres, modelId)
    }
    }
}
