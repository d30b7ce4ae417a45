/*
 * Tracks, per station code, export entries waiting to go out and the history of each send, in
 * ades_journalisation and ades_historique or their _qualite twins, chosen by the qualite flag.
 * Changes to station data go through updateJournal*, which keeps one unsent row per code holding
 * the earliest changed date. The export side reads getAllUnsent, then either setSendDate writes a
 * numbered history row and marks the entry sent, or setExportFailed logs a failure.
 * Acknowledgements later go through positiveAck or negativeAck, which remove the sent entries and
 * stamp the history rows. Methods ending in WC use the caller's implicit Connection so they can
 * join an outer transaction; the others open their own through the injected Database.
 */
package fr.belrabex.daeau.export.qesout

import java.sql.Connection

import fr.belrabex.daeau.administration.model.SieauParameters
import anorm.SqlParser.scalar
import fr.belrabex.daeau.job.model.JobLogFull
import fr.belrabex.utils.{DateUtil, StringUtil}
import org.joda.time.DateTime
import play.api.db.Database
import anorm._
import javax.inject.{Inject, Singleton}

import scala.util.Try

/**
 * As a singleton, the parameter below is read once per injector, so a change to it in the
 * parametres table takes effect only when a new instance is created.
 */
@Singleton
class AnormQuesoutExportJournalDao @Inject()(implicit database: Database) extends QuesoutJournalDao {

  /**
   * Try covers the whole read, so a database error, more than one matching row (singleOpt throws)
   * or a value that String.toBoolean rejects all end up as None instead of failing construction.
   */
  val qesoutIsActiveParam: Option[Boolean] = Try(database.withConnection(implicit c => {
    val parameterValue: Option[String] = SQL"select * from parametres where identifiant='QESOUTisActive' and module='SIEAU'"
      .as(SieauParameters.parser.singleOpt)
      .flatMap(_.value)
    parameterValue.map(_.toBoolean)
  })).toOption.flatten
  /**
   * Only an explicit false turns journal updates off: a missing, unreadable or unparsable
   * parameter counts as active. For example "False" gives Some(false) and turns them off, while
   * "0" makes toBoolean throw, gives None and leaves them on.
   */
  val qesoutIsActive : Boolean = qesoutIsActiveParam.isEmpty || qesoutIsActiveParam.contains(true)

  /**
   * Keeps one unsent row per code whose date_effet is the earliest pending change. It returns (1,
   * oldestUpdate) when a row was written, and (0, date) when nothing was written, with the date
   * that stays in effect.
   */
  override def updateJournalWC(oldestUpdate: DateTime, bssCode: String, user: String, comment: String,
                           jobExecutionId: Option[Long], qualite: Boolean)(implicit c: Connection) : (Int, DateTime) = {
    // When inactive, no SQL runs and the caller gets its own date back with a count of 0.
    if (!qesoutIsActive) {
      return (0, oldestUpdate)
    }
    // Upper-casing makes the lookup and the stored identifiant agree whatever case the caller
    // passes.
    val code = bssCode.toUpperCase
    // The table name goes in through #$, which Anorm inserts as literal SQL text, because a table
    // name cannot be a bound parameter.
    val table = if(qualite) "ades_journalisation_qualite" else "ades_journalisation"
    // Looks only at rows with no date_envoi, that is, entries not yet sent.
    SQL"SELECT max(date_effet) FROM #$table  WHERE identifiant=$code AND date_envoi IS NULL".as(scalar[DateTime].singleOpt) match {
      // An earlier pending date already covers this change, so it is kept. With a pending date of
      // 1000 ms and oldestUpdate of 2000 ms, nothing is written and (0, 1000 ms) is returned.
      case Some(previousDate) => if(previousDate.getMillis < oldestUpdate.getMillis) {
        return (0, previousDate)
      } else {
        // Otherwise every unsent row for the code has its date_effet moved back to oldestUpdate.
        // For example, a pending 2000 ms becomes 1000 ms, and the audit columns are refreshed.
        SQL"""UPDATE #$table SET
                         date_effet=${oldestUpdate.toDate},
                         datemaj=${new DateTime().toDate},
                         jobexecutionid=$jobExecutionId,
                         loginmaj=$user,
                         commentaire=$comment
                         WHERE identifiant=$code AND date_envoi IS NULL""".executeUpdate()
      }
      // With no pending entry for the code, a new unsent row is created, holding an empty trame
      // and no date_envoi.
      case _ =>
        SQL"""INSERT INTO #$table (typemaj, typetrame, identifiant, trame, date_effet, datecreation, jobexecutionid, loginmaj, commentaire)
                      VALUES ('0', 'M', $code, '', ${oldestUpdate.toDate}, ${new DateTime().toDate}, $jobExecutionId, $user, $comment)"""
          .executeUpdate()
    }
    (1, oldestUpdate)
  }

  /**
   * Wrapper that opens its own connection. The overload below does the same for a numeric station
   * id.
   */
  override def updateJournal(oldestUpdate: DateTime, bssCode: String, user: String, comment: String,
                             jobExecutionId: Option[Long], qualite: Boolean) : (Int, DateTime) =
    database.withConnection(implicit c => updateJournalWC(oldestUpdate, bssCode, user, comment, jobExecutionId, qualite))

  override def updateJournal(oldestUpdate: DateTime, stationId: Int, user: String, comment: String,
                             jobExecutionId: Option[Long], qualite: Boolean) : (Int, DateTime) = {
     database.withConnection(implicit c => updateJournalWC(oldestUpdate, stationId, user, comment, jobExecutionId, qualite))
  }

  /**
   * Turns the numeric station id into its codebss through findCode, using the table picked by
   * qualite. An unknown id throws instead of returning a zero count.
   */
  override def updateJournalWC(oldestUpdate: DateTime, stationId: Int, user: String, comment: String,
                           jobExecutionId: Option[Long], qualite: Boolean)(implicit c: Connection) : (Int, DateTime) = {
    findCode(stationId, qualite).map(
      bss => updateJournalWC(oldestUpdate, bss, user, comment, jobExecutionId, qualite)
    ).getOrElse(throw new Exception(s"Station with id $stationId not found"))
  }

  override def updateJournalWithHistoric(piezoId: Int, user: String, comment: String,
                                         jobExecutionId: Option[Long], qualite: Boolean) : (Int, DateTime) = {
    database.withConnection(implicit c => updateJournalWithHistoricWC(piezoId, user,
      comment, jobExecutionId, qualite)
    )
  }

  /**
   * Marks the whole measurement history as changed by using the station's oldest measure date. A
   * station with no measures falls back to the current time.
   */
  override def updateJournalWithHistoricWC(piezoId: Int, user: String, comment: String, jobExecutionId: Option[Long],
                                           qualite: Boolean)(implicit c: Connection) : (Int, DateTime) = {
    updateJournalWC(
      getOldestMeasureDateWC(piezoId, qualite).getOrElse(new DateTime()),
      piezoId, user, comment, jobExecutionId, qualite
    )
  }

  override def getOldestMeasureDate(id: Int, qualite: Boolean) : Option[DateTime] =
    database.withConnection(implicit c => getOldestMeasureDateWC(id, qualite))

  /**
   * Both queries return SQL min, so they give the earliest operation start for qualite stations
   * and the earliest typeid=-1 measure for the others.
   */
  override def getOldestMeasureDateWC(id: Int, qualite: Boolean)(implicit c: Connection) : Option[DateTime] = {
    if(qualite)
      SQL"select min(datedebut) from qualitometres_points_operations where codequalitometre = $id".as(scalar[DateTime].singleOpt)
    else
      SQL"select min(datemesure) from chroniques_brutes WHERE codepiezometre = $id AND typeid=-1".as(scalar[DateTime].singleOpt)
  }

  /**
   * qualite defaults to false, so a call without it looks in piezometres.
   */
  def findCode(id: Int, qualite: Boolean = false)(implicit c: Connection): Option[String] = {
    if(qualite) {
      SQL"select codebss from qualitometres where codequalitometre = $id".as(scalar[String].singleOpt)
    } else {
      SQL"select codebss from piezometres where codepiezometre = $id".as(scalar[String].singleOpt)
    }
  }

  /**
    * Get all data present in ades_journalisation table
    * @param qualite if true, use qualite table
    * @return a sequence of piezometer code, dateEffet, dateEnvoi and date of oldest update when date_envoi is null
    */
  override def getAllUnsent(qualite: Boolean = false) : Seq[QuesoutJournal] = database.withConnection { implicit c =>
    // Each row is paired with the smallest date_effet of its identifiant across sent and unsent
    // rows. The filter keeps unsent rows, and also any row whose identifiant has a non-null
    // minimum.
    val table = if(qualite) "ades_journalisation_qualite" else "ades_journalisation"
    SQL"""SELECT a.identifiant, a.date_effet, a.date_envoi, b.oldestUpdateWithSent from #$table a, (
                select identifiant, min(date_effet) oldestUpdateWithSent from #$table group by identifiant    ) b
             WHERE (date_envoi IS NULL OR b.oldestUpdateWithSent IS NOT NULL) and a.identifiant = b.identifiant"""
      .as(QuesoutJournal.parser.*)
  }

  /**
   * The null column gives the result the same four-column shape that QuesoutJournal.parser expects
   * from getAllUnsent.
   */
  override def getAllSentWaitingAck(qualite: Boolean = false) : Seq[QuesoutJournal] = database.withConnection { implicit c =>
    val table = if(qualite) "ades_journalisation_qualite" else "ades_journalisation"
    SQL"SELECT identifiant, date_effet, date_envoi, null oldestUpdateWithSent from #$table WHERE date_envoi IS NOT NULL"
      .as(QuesoutJournal.parser.*)
  }

  /**
   * The history insert and the journal write run in one transaction, so an exception in either one
   * undoes both. The returned num identifies the send for later acknowledgement.
   */
  override def setSendDate(code: String, journalOpt: Option[QuesoutJournal], startDate: DateTime, endDate: DateTime,
                           sendDate: DateTime, user: String, comment: String, jobExecutionId: Option[Long],
                           qualite: Boolean = false) : Double = {
    database.withTransaction { implicit c =>
      val journalTable = if(qualite) "ades_journalisation_qualite" else "ades_journalisation"
      val historyTable = if(qualite) "ades_historique_qualite" else "ades_historique"
      // The next num is the table's maximum plus one, or 1 when the table is empty: a maximum of
      // 41 gives 42. It is read as Double to match how num is passed around elsewhere.
      val num = SQL"SELECT coalesce(max(num)+1, 1) FROM #$historyTable".as(scalar[Double].single)
      // num 42 and code X give QESOUT_42_X_ followed by the send time in ddMMYYYY-HHmmss form and
      // _.xml.
      val fileName = s"QESOUT_${num.toInt}_${code}_${sendDate.toString("ddMMYYYY-HHmmss")}_.xml"
      SQL"""INSERT INTO #$historyTable (codebss, num, date_debut, date_fin, date_envoi, login, nomfichier, jobexecutionid, datemaj, commentaire)
                      VALUES ($code, $num, ${startDate.toDate}, ${endDate.toDate}, ${sendDate.toDate}, $user, $fileName, $jobExecutionId, ${new DateTime().toDate}, $comment)"""
        .executeUpdate()

      journalOpt match {
        // Updates only the rows whose date_effet equals the journal's oldestUpdate, and then
        // replaces that date_effet with startDate. oldestUpdate.get throws when it is None, which
        // rolls the transaction back.
        case Some(journal) =>
          SQL"""UPDATE #$journalTable SET
                      date_envoi=${sendDate.toDate},
                      date_effet=${startDate.toDate},
                      jobexecutionid=$jobExecutionId,
                      loginmaj=$user,
                      datemaj=${new DateTime().toDate},
                      commentaire=$comment,
                      num=$num
                      WHERE identifiant=$code
                     AND date_effet=${journal.oldestUpdate.get.toDate}""".executeUpdate()
        // With no journal entry, one is inserted directly in the sent state, carrying this num.
        case None =>
          SQL"""INSERT INTO #$journalTable (typemaj, typetrame, identifiant, trame, date_effet, date_envoi, date_integration, datecreation, jobexecutionid, loginmaj, commentaire, num)
                      VALUES ('0', 'M', $code, '', ${startDate.toDate}, ${sendDate.toDate}, null, ${new DateTime().toDate}, $jobExecutionId, $user, $comment, $num)"""
            .executeUpdate()
      }
      num
    }
  }

  /**
   * Writes only a history row with date_echec and no file name. The journal is left as it is, so
   * the entry is still unsent and will be offered to the next export.
   */
  override def setExportFailed(code: String, startDate: DateTime, endDate: DateTime, failDate: DateTime,
                               user: String, comment: String, jobExecutionId: Option[Long],  qualite: Boolean = false): Unit = {
    database.withTransaction { implicit c =>
      val table = if(qualite) "ades_historique_qualite" else "ades_historique"
      // Uses the same max-plus-one numbering as setSendDate, so failures and sends share one
      // sequence of num values.
      val num = SQL"SELECT coalesce(max(num)+1, 1) FROM #$table".as(scalar[Double].single)
      SQL"""INSERT INTO #$table (codebss, num, date_debut, date_fin, date_echec, login, jobexecutionid, datemaj, commentaire)
                      VALUES ($code, $num, ${startDate.toDate}, ${endDate.toDate}, ${failDate.toDate}, $user, $jobExecutionId, ${new DateTime().toDate}, $comment)"""
        .executeUpdate()
    }
  }

  /**
   * Handles an accepted send in one transaction: it removes the matching sent journal rows and
   * stamps date_integration on their history rows.
   */
  override def positiveAck(code: String, num: Double, sendDate: DateTime, user: String,
                           comment: String, jobExecutionId: Option[Long], qualite: Boolean = false): Int = database.withTransaction {
    implicit c =>
      val historyTable = if (qualite) "ades_historique_qualite" else "ades_historique"
      val journalTable = if (qualite) "ades_journalisation_qualite" else "ades_journalisation"
      // Collects the send dates of every row for this code sent at or before sendDate that shares
      // the date_effet of its row sent exactly at sendDate. If no such row was sent at sendDate, the
      // subquery yields null, nothing matches and the else branch runs.
      val dateEnvois: Seq[DateTime] = SQL"""SELECT date_envoi FROM #$journalTable WHERE identifiant=$code and date_envoi <= ${sendDate.toDate} and date_effet=(SELECT date_effet FROM #$journalTable WHERE identifiant=$code AND date_envoi=${sendDate.toDate} LIMIT 1)"""
        .as(scalar[DateTime].*)
      // Each send date becomes a quoted timestamp literal, so the dates can be spliced as an SQL
      // IN list through #$.
      val requestDates: Seq[String] = dateEnvois.map(d => s"'${d.toString("YYYY-MM-dd HH:mm:ss")}'")

      // The sum of the delete and history-update counts on the next statement is discarded. The
      // Int returned comes from the num-based update that follows.
      if (requestDates.nonEmpty) {
        val dates = requestDates.mkString(",")
        SQL"DELETE FROM #$journalTable WHERE identifiant=$code AND date_envoi IN (#$dates)".executeUpdate() +
          SQL"""UPDATE #$historyTable SET
                 date_integration=${new DateTime().toDate},
                 ackexecutionid=$jobExecutionId,
                 datemaj=${new DateTime().toDate},
                 commentaire=$comment
                 WHERE codebss=$code AND date_envoi IN (#$dates)""".executeUpdate()
        // Also stamps the history row for this num, which covers it even when its date_envoi was
        // not among the collected dates.
        SQL"""UPDATE #$historyTable SET
                   date_integration=${new DateTime().toDate},
                   ackexecutionid=$jobExecutionId,
                   datemaj=${new DateTime().toDate},
                   commentaire=$comment
                   WHERE codebss=$code AND num = $num""".executeUpdate()
      } else {
        // No journal row matched, so only the history row for this num is marked as integrated.
        SQL"""UPDATE #$historyTable SET
                   date_integration=${new DateTime().toDate},
                   ackexecutionid=$jobExecutionId,
                   datemaj=${new DateTime().toDate},
                   commentaire=$comment
                   WHERE codebss=$code AND num = $num""".executeUpdate()
      }
  }

  /**
   * Marks only the history row as integrated and leaves the journal tables untouched.
   */
  override def positiveAckHistory(code: String, num: Double, sendDate: DateTime, user: String, comment: String,
                                  jobExecutionId: Option[Long], qualite: Boolean = false): Int = database.withTransaction {
    implicit c =>
      val table = if (qualite) "ades_historique_qualite" else "ades_historique"
      SQL"""UPDATE #$table SET
               date_integration=${new DateTime().toDate},
               ackexecutionid=$jobExecutionId,
               datemaj=${new DateTime().toDate},
               commentaire=$comment
               WHERE codebss=$code AND num = $num""".executeUpdate()
  }

  /**
   * Handles a rejected send. It removes the sent journal rows, makes sure exactly one unsent row
   * remains at the earliest date_effet so the data is exported again, and stamps date_annulation
   * on the history rows.
   */
  override def negativeAck(code: String, num: Double, sendDate: DateTime, user: String,
                           comment: String, jobExecutionId: Option[Long], qualite: Boolean = false): Int = database.withTransaction { implicit c =>
    val historyTable = if(qualite) "ades_historique_qualite" else "ades_historique"
    val journalTable = if(qualite) "ades_journalisation_qualite" else "ades_journalisation"
    val dateEnvois: Seq[DateTime] = SQL"""SELECT date_envoi FROM #$journalTable WHERE identifiant=$code and date_envoi <= ${sendDate.toDate} and date_effet=(SELECT date_effet FROM #$journalTable WHERE identifiant=$code AND date_envoi=${sendDate.toDate} LIMIT 1)"""
      .as(scalar[DateTime].*)
    val requestDates: Seq[String] = dateEnvois.map(d => s"'${d.toString("YYYY-MM-dd HH:mm:ss")}'")

    if(requestDates.nonEmpty) {
      val dates = requestDates.mkString(",")
      // The minimum is read before the delete, so it still includes the date_effet of the rows
      // about to be removed.
      val minDateEffet = SQL"SELECT min(date_effet) FROM #$journalTable WHERE identifiant=$code".as(scalar[DateTime].single)
      SQL"DELETE FROM #$journalTable WHERE identifiant=$code AND date_envoi IN (#$dates)".executeUpdate()
      // Counts the unsent rows left for the code after the sent ones are gone.
      val count = SQL"SELECT count(*) FROM #$journalTable WHERE identifiant=$code AND date_envoi IS NULL".as(scalar[Int].single)
      // A single pending row has its date_effet pulled back to the minimum. For example, a deleted
      // sent row at day 3 and a pending row at day 8 leave one pending row at day 3. The comment
      // gets a ", update" suffix.
      if(count == 1) {
        val updateComment: String = s"$comment, update"
        SQL"""UPDATE #$journalTable SET
                         date_effet = ${minDateEffet.toDate},
                         jobexecutionid=$jobExecutionId,
                         loginmaj=$user,
                         datemaj=${new DateTime().toDate},
                         commentaire=${updateComment},
                         num = $num
                         where identifiant=$code AND date_envoi IS NULL"""
          .executeUpdate()
      } else if(count == 0) {
        // With no pending row left, a new one is inserted at the minimum date_effet, with a ",
        // insert" suffix on the comment.
        val insertComment: String = s"$comment, insert"
        SQL"""INSERT INTO #$journalTable (typemaj, typetrame, identifiant, trame, date_effet, datecreation, jobexecutionid, loginmaj, commentaire, num)
                          VALUES ('0', 'M', $code, '', ${minDateEffet.toDate}, ${new DateTime().toDate}, $jobExecutionId, $user, $insertComment, $num)"""
          .executeUpdate()
      } else {
        // More than one pending row throws, and withTransaction rolls back the delete above.
        throw new Exception(s"Too much data in ades_journalisation for code $code")
      }

      // Cancels the history rows matched by date, then the one matched by num. The method returns
      // the count from the num update.
      SQL"""UPDATE #$historyTable SET
                    date_annulation=${new DateTime().toDate},
                    ackexecutionid=$jobExecutionId,
                    datemaj=${new DateTime().toDate},
                    commentaire=$comment
                    WHERE codebss=$code AND date_envoi IN (#$dates)""".executeUpdate()
      SQL"""UPDATE #$historyTable SET
                    date_annulation=${new DateTime().toDate},
                    ackexecutionid=$jobExecutionId,
                    datemaj=${new DateTime().toDate},
                    commentaire=$comment
                    WHERE codebss=$code AND num = $num""".executeUpdate()
    } else {
      // With no matching journal rows, only the history row for this num is cancelled.
      SQL"""UPDATE #$historyTable SET
                    date_annulation=${new DateTime().toDate},
                    ackexecutionid=$jobExecutionId,
                    datemaj=${new DateTime().toDate},
                    commentaire=$comment
                    WHERE codebss=$code AND num = $num""".executeUpdate()
    }
  }

  /**
   * Cancels only the history row and leaves the journal tables untouched.
   */
  override def negativeAckHistory(code: String, num: Double, sendDate: DateTime, user: String, comment: String,
                                  jobExecutionId: Option[Long], qualite: Boolean = false) : Int = database.withTransaction { implicit c =>
    val table = if(qualite) "ades_historique_qualite" else "ades_historique"
    SQL"""UPDATE #$table SET
                    date_annulation=${new DateTime().toDate},
                    ackexecutionid=$jobExecutionId,
                    datemaj=${new DateTime().toDate},
                    commentaire=$comment
                    WHERE codebss=$code AND num = $num""".executeUpdate()
  }

  override def getHistory(startDate: DateTime, endDate: DateTime, qualite: Boolean = false): Seq[QesoutHistory] =
    database.withConnection { implicit c =>
      val table = if(qualite) "ades_historique_qualite" else "ades_historique"
      // For qualite, codequalitometre is aliased as codepiezometre, so one QesoutHistory.parser
      // reads both kinds of station.
      val stations = if(qualite) "(select codequalitometre codepiezometre, codebss from qualitometres)" else "piezometres"
      // A history row is returned when any of its integration, send or cancellation dates lies in
      // the inclusive range from startDate to endDate.
      SQL"""SELECT a.*, p.codepiezometre FROM #$table a, #$stations p WHERE p.codebss = a.codebss AND ((a.date_integration >= ${startDate.toDate} AND a.date_integration <= ${endDate.toDate})
             OR (date_envoi >= ${startDate.toDate} AND date_envoi <= ${endDate.toDate})
             OR (date_annulation >= ${startDate.toDate} AND date_annulation <= ${endDate.toDate}))
           """.as(QesoutHistory.parser.*)
    }

  /**
   * The left join keeps journal lines whose execution has no jobs_execution row, with a null
   * job_id.
   */
  override def getExportLog(jobExecutionId: Long, stationCode: String): Seq[JobLogFull] = database.withConnection { implicit c =>
    SQL"""
             select je.job_id, jj.job_execution_id, jj.execution_timestamp, jj.valeur, jj.commentaire, jj.station, jj.nomfichier from jobs_journal jj
            left join jobs_execution je on je.id = jj.job_execution_id
            WHERE job_execution_id = $jobExecutionId AND station = $stationCode
           """.as(JobLogFull.parser.*)
  }

  /**
   * Filters and flags are built as SQL text fragments and spliced in through #$. Returning early
   * on an empty filter avoids producing an empty IN () list.
   */
  override def getExportOverview(startDate: DateTime, endDate: DateTime, stationIds: Option[Seq[Int]],
                                 network: Option[Int]) : Seq[ExportOverviewSQL] = database.withConnection { implicit c =>
    var where: String = ""
    var joins: String = ""
    // An explicit but empty station list means nothing can match.
    if(stationIds.isDefined && stationIds.get.isEmpty) {
      return Seq.empty
    }
    val idsFromNetwork: Option[Seq[Int]] = network.map(n => SQL"select codepiezometre from lien_piezo_reseaux WHERE codereseau = $n and datedebut < now()".as(scalar[Int].*))
    // Both filters together keep only the ids present in both: a network with {1,2,3} and stations
    // {2,5} give {2}.
    val allIds: Option[Seq[Int]] = (idsFromNetwork, stationIds) match {
      case (Some(ids), None) => Some(ids)
      case (None, Some(ids)) => Some(ids)
      case (Some(idsN), Some(idsF)) => Some(idsN.intersect(idsF))
      case _ => None
    }

    if(allIds.isDefined && allIds.get.isEmpty) {
      return Seq.empty
    }

    allIds match {
      case Some(ids) => where += s"AND p.codepiezometre IN (${ids.mkString(",")}) "
      case _ =>
    }

    // Codes are fetched only when ids are known. They restrict the history and job-log subqueries,
    // whose stations are keyed by codebss.
    val codes: Option[Seq[String]] = allIds.filter(_.nonEmpty).map(ids => SQL"Select codebss from piezometres WHERE codepiezometre in (#${ids.mkString(",")})".as(scalar[String].*))

    // When no ids are given, all three fragments are empty and the subqueries run unfiltered.
    val codesReq: String = if(codes.isDefined) "AND station in ("+StringUtil.inListStr(codes.get)+")" else ""
    val codesHistoReq: String = if(codes.isDefined) "AND a.codebss in ("+StringUtil.inListStr(codes.get)+")" else ""
    val codesbssReq: String = if(codes.isDefined) "WHERE codebss in ("+StringUtil.inListStr(codes.get)+")" else ""
    val dateReq: String = s"AND jj.execution_timestamp >= "+DateUtil.getPostgreDate(startDate)+" AND jj.execution_timestamp <= "+DateUtil.getPostgreDate(endDate)+""
    val chrReq: String = if(codes.isDefined) s"AND codepiezometre in (${allIds.get.mkString(",")})" else ""

    // The network filter is applied again in SQL by joining lien_piezo_reseaux on the outer query.
    if(network.isDefined) {
      joins += "left join lien_piezo_reseaux r on r.codepiezometre = p.codepiezometre"
      where += s"AND r.codereseau = ${network.get} AND r.datedebut < now() "
    }

    // One row per station, from piezometres and ades_historique only. The history subquery takes
    // max(num) and each execution id separately per codebss. The export and ack subqueries rank
    // journal comments as error 3, warning 2, success 1 and anything else 0, and keep the max, so
    // the worst outcome wins. lastExport looks up the highest quesout execution id of the same
    // job. A station is kept when its export, ack or last-execution date falls in the range.
    SQL"""
                          select
               p.codepiezometre,
               p.codebss,
               p.nom,
               gettownname(p.codecommune),
               CAST(a.num AS INTEGER),
               chr.min startdate,
               chr.max enddate,
               a.jobexecutionid exportExec,
               export.exportdate,
               export.exportstatus,
               a.ackexecutionid ackExec,
               ack.ackdate,
               ack.ackstatus,
               lastExport.lastexecid lastExec,
               lastExport.lastdate,
               lastExport.laststatus
        from piezometres p
        left join (select codebss, max(num) num, max(jobexecutionid) jobexecutionid, max(ackexecutionid) ackexecutionid from ades_historique #$codesbssReq group by codebss) a on a.codebss = p.codebss
        left join (
            select codepiezometre, min(datemesure), max(datemesure) from chroniques_brutes where typeid = -1 #$chrReq group by codepiezometre
            ) chr on chr.codepiezometre = p.codepiezometre
        left join (
            select jj.job_execution_id, jj.station, max(jj.execution_timestamp) exportdate, max(
                    case
                        WHEN jj.commentaire = 'error' then 3
                        WHEN jj.commentaire = 'warning' then 2
                        WHEN jj.commentaire = 'success' then 1
                        ELSE 0
                        END
                ) exportstatus from jobs_journal jj, jobs_execution je, jobs j where jj.job_execution_id = je.id and je.job_id::integer = j.id and j.job_type = 'quesout' #$dateReq #$codesReq group by (jj.job_execution_id, jj.station)
            ) export on export.job_execution_id = a.jobexecutionid and export.station = a.codebss
        left join (
            select jj.job_execution_id, jj.station, max(jj.execution_timestamp) ackdate, max(
                    case
                        WHEN jj.commentaire = 'error' then 3
                        WHEN jj.commentaire = 'warning' then 2
                        WHEN jj.commentaire = 'success' then 1
                        ELSE 0
                        END
                ) ackstatus from jobs_journal jj, jobs_execution je, jobs j where jj.job_execution_id = je.id and je.job_id::integer = j.id and j.job_type = 'quesoutAck' #$dateReq #$codesReq group by (jj.job_execution_id, jj.station)
            ) ack on ack.job_execution_id = a.ackexecutionid and ack.station = a.codebss
        left join (
            select distinct
                a.jobexecutionid,
                a.codebss,
                jmax.max lastexecid,
                lastExec.datelog lastdate,
                lastExec.status laststatus
            from ades_historique a
                     left join (select je.id, Je.job_id from jobs_execution je, jobs j where je.job_id = j.id and j.job_type = 'quesout') je on je.id = a.jobexecutionid
                     left join (select max(jje.id), jje.job_id from jobs_execution jje, jobs j where jje.job_id = j.id and j.job_type = 'quesout' group by job_id) jmax on jmax.job_id = je.job_id
                     left join (
                select jj.job_execution_id, max(jj.execution_timestamp) datelog, max(
                        case
                            WHEN jj.commentaire = 'error' then 3
                            WHEN jj.commentaire = 'warning' then 2
                            WHEN jj.commentaire = 'success' then 1
                            ELSE 0
                            END
                    ) status, jj.station from jobs_journal jj, jobs_execution je, jobs j where jj.job_execution_id = je.id and je.job_id::integer = j.id and j.job_type = 'quesout' #$dateReq #$codesReq group by (jj.job_execution_id, jj.station)
            ) lastExec on lastExec.job_execution_id = jmax.max and a.codebss = lastExec.station
            where a.jobexecutionid is not null and a.codebss is not null #$codesHistoReq
            ) lastExport on a.jobexecutionid = lastExport.jobexecutionid and a.codebss = lastExport.codebss
        #$joins
            where ((export.exportdate >= ${startDate.toDate} AND export.exportdate <= ${endDate.toDate})
                     OR (ack.ackdate >= ${startDate.toDate} AND ack.ackdate <= ${endDate.toDate})
                     OR (lastExport.lastdate >= ${startDate.toDate} AND lastExport.lastdate <= ${endDate.toDate})) #$where
               """
      .as(ExportOverviewSQL.parser.*)
  }

  /**
   * Reads only ades_historique and piezometres, whatever table num came from. LIMIT 1 picks a
   * single row if several match.
   */
  override def findHistory(num: Double) : Option[QesoutHistory] = database.withConnection { implicit c =>
    SQL"SELECT a.*, p.codepiezometre FROM ades_historique a, piezometres p WHERE p.codebss = a.codebss AND a.num = $num LIMIT 1"
      .as(QesoutHistory.parser.singleOpt)
  }

  /**
   * Returns a count, not a flag: any value above zero means this num appears in the qualite
   * journal.
   */
  override def isAdesQualite(num: Double) : Int = database.withConnection { implicit c =>
    SQL"SELECT count(*) FROM ades_journalisation_qualite where num = $num ".as(scalar[Int].single)
  }
}
