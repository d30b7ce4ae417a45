/*
 * Holds one meter record per installation, read from SQL rows and sent as JSON. The companion's
 * Anorm parser maps the database's French column names onto the fields, and the Play JSON format
 * serialises the case class under its own field names.
 */
package fr.belrabex.daeau.materiel.domain.model.counter

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime
import play.api.libs.json.Format
import fr.belrabex.utils.DateTimeFormatUtil._

/**
 * Only id is required; every other field defaults to None, so a counter can be built from an id
 * alone.
 */
case class Counter (
  id: Long,
  counterType: Option[Int] = None,
  brand: Option[String] = None,
  readingCoefficient: Option[Double] = None,
  informative: Option[Boolean] = None,
  provenImpossibility: Option[Boolean] = None,
  agencyDecisionDate: Option[DateTime] = None,
  installationDate: Option[DateTime] = None,
  revisionDate: Option[DateTime] = None
)

object Counter {
  implicit val parser: RowParser[Counter] = {
      // A SQL NULL in any Option column becomes None, but a NULL or missing codeinstallation makes
      // the row fail to parse.
      get[Long]("codeinstallation") ~
      get[Option[Int]]("type") ~
      get[Option[String]]("marque") ~
      get[Option[Double]]("coefflecture") ~
      get[Option[Boolean]]("informatif") ~
      get[Option[Boolean]]("impossibilite_averee") ~
      get[Option[DateTime]]("date_decision_agence") ~
      get[Option[DateTime]]("datepose") ~
      get[Option[DateTime]]("daterevision") map {
      // Fields are bound by position, not name. agencyDecisionDate receives
      // date_decision_agence, so reordering the parser chain means reordering this pattern and the
      // constructor call too.
      case id ~ counterType ~ brand ~ readingCoefficient ~
        informative ~ provenImpossibility ~ agencyDecisionDate ~
        installationDate ~ revisionDate =>
        Counter(id, counterType, brand, readingCoefficient, informative,
          provenImpossibility, agencyDecisionDate, installationDate, revisionDate)
    }
  }

  /**
   * This Format both reads and writes, and the JSON keys are the Scala field names rather than the
   * SQL column names.
   */
  implicit val writer: Format[Counter] = Jsonx.formatCaseClass[Counter]
}
