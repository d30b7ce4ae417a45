package fr.belrabex.daeau.export.qesout

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Export state of one piezometer: its last history number, measures period, and the date and worst
 * status (3 error, 2 warning, 1 success, 0 other) of its last export, acknowledgement and export
 * job execution.
 */
case class ExportOverviewSQL(stationId: Int,
                             code: Option[String],
                             name: Option[String],
                             townName: Option[String],
                             num: Option[Int],
                             startDate: Option[DateTime],
                             endDate: Option[DateTime],
                             exportExecutionId: Option[Long],
                             exportDate: Option[DateTime],
                             exportStatus: Option[Int],
                             ackExecutionId: Option[Long],
                             ackDate: Option[DateTime],
                             ackStatus: Option[Int],
                             lastExecutionId: Option[Long],
                             lastDate: Option[DateTime],
                             lastStatus: Option[Int])

object ExportOverviewSQL {
  implicit val format: Format[ExportOverviewSQL] = Jsonx.formatCaseClass[ExportOverviewSQL]

  val parser: RowParser[ExportOverviewSQL] = {
    // Read by position: codepiezometre, codebss, nom, gettownname(...), num, startdate, enddate,
    // exportExec, exportdate, exportstatus, ackExec, ackdate, ackstatus, lastExec, lastdate, laststatus.
    get[Int](1) ~
      get[Option[String]](2) ~
      get[Option[String]](3) ~
      get[Option[String]](4) ~
      get[Option[Int]](5) ~
      get[Option[DateTime]](6) ~
      get[Option[DateTime]](7) ~
      get[Option[Long]](8) ~
      get[Option[DateTime]](9) ~
      get[Option[Int]](10) ~
      get[Option[Long]](11) ~
      get[Option[DateTime]](12) ~
      get[Option[Int]](13) ~
      get[Option[Long]](14) ~
      get[Option[DateTime]](15) ~
      get[Option[Int]](16) map {
      case stationId ~ code ~ name ~ townName ~ num ~ startDate ~ endDate ~ exportExecutionId ~ exportDate ~ exportStatus ~
        ackExecutionId ~ ackDate ~ ackStatus ~ lastExecutionId ~ lastDate ~ lastStatus =>
        ExportOverviewSQL(stationId, code, name, townName, num, startDate, endDate, exportExecutionId, exportDate,
          exportStatus, ackExecutionId, ackDate, ackStatus, lastExecutionId, lastDate, lastStatus)
    }
  }
}
