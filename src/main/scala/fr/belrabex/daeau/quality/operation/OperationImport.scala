/*
 * Models one imported quality operation as a flat record of optional measurements, actors and
 * contacts, and reconciles it with an operation already stored. The merge keeps every value the
 * import carries and borrows the stored value only where the import has None, while the id always
 * comes from the stored operation. A play-json Format built by Jsonx reads and writes the whole
 * record, which has more fields than the plain macros allow.
 */
package fr.belrabex.daeau.quality.operation

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Only qualitometer, id and date are required, and point has no default, so every construction
 * must pass it, even as None. In merge, a length of None with a stored length of Some(3.0) gives
 * Some(3.0), while a length of Some(2.0) stays 2.0. The code and name fields of determiner,
 * producer, sampler and method, and the three contact names, are never filled from the stored
 * operation. Stored determiner, producer, sampler and method ids are converted with toInt before
 * filling.
 */
case class OperationImport(
  qualitometer: Double,
  id: Double,
  date: DateTime,
  length: Option[Double] = None,
  mediumWidth: Option[Double] = None,
  interpretation: Option[String] = None,
  qualification: Option[Double] = None,
  status: Option[Double] = None,
  comment: Option[String] = None,
  methodOfPrincipalConservation: Option[Double] = None,
  methodOfSecondConservation: Option[Double] = None,
  wetArea: Option[Double] = None,
  particularSituation: Option[Double] = None,
  point: Option[Double],
  determinerId: Option[Int] = None,
  determinerCode: Option[String] = None,
  determinerName: Option[String] = None,
  producerId: Option[Int] = None,
  producerCode: Option[String] = None,
  producerName: Option[String] = None,
  samplerId: Option[Int] = None,
  samplerCode: Option[String] = None,
  samplerName: Option[String] = None,
  support: Option[Double] = None,
  methodId: Option[Int] = None,
  methodCode: Option[String] = None,
  methodName: Option[String] = None,
  speed: Option[String] = None,
  shady: Option[Double] = None,
  continu: Option[String] = None,
  resultComment: Option[String] = None,
  microSampling: Option[String] = None,
  seasonality: Option[Double] = None,
  localization: Option[String] = None,
  producerContact: Option[Double] = None,
  producerContactName: Option[String] = None,
  samplerContact: Option[Double] = None,
  samplerContactName: Option[String] = None,
  determinerContact: Option[Double] = None,
  determinerContactName: Option[String] = None,
  jobExecutionId: Option[Long] = None,
  analysisMethod: Option[Long] = None,
  accreditation: Option[String] = None,
  authorizationBanking: Option[String] = None,
  campaign: Option[Double] = None,
  updateDate: Option[DateTime] = None,
  updateLogin: Option[String] = None)
{
  // Keeps this import's values and fills the missing ones from the existing operation, whose id is taken
  def merge(other: QualityOperation): OperationImport = new OperationImport(
    qualitometer,
    other.id,
    date,
    length orElse other.length,
    mediumWidth orElse other.mediumWidth,
    interpretation orElse other.interpretation,
    qualification orElse other.qualification,
    status orElse other.status,
    comment orElse other.comment,
    methodOfPrincipalConservation orElse other.methodOfPrincipalConservation,
    methodOfSecondConservation orElse other.methodOfSecondConservation,
    wetArea orElse other.wetArea,
    particularSituation orElse other.particularSituation,
    point orElse other.point,
    determinerId orElse other.determiner.map(_.toInt),
    determinerCode,
    determinerName,
    producerId orElse other.producer.map(_.toInt),
    producerCode,
    producerName,
    samplerId orElse other.sampler.map(_.toInt),
    samplerCode,
    samplerName,
    support orElse other.support,
    methodId orElse other.method.map(_.toInt),
    methodCode,
    methodName,
    speed orElse other.speed,
    shady orElse other.shady,
    continu orElse other.continu,
    resultComment orElse other.resultComment,
    microSampling orElse other.microSampling,
    seasonality orElse other.seasonality,
    localization orElse other.localization,
    producerContact orElse other.producerContact,
    producerContactName,
    samplerContact orElse other.samplerContact,
    samplerContactName,
    determinerContact orElse other.determinerContact,
    determinerContactName,
    jobExecutionId orElse other.jobExecutionId,
    analysisMethod orElse other.analysisMethod,
    accreditation orElse other.accreditation,
    authorizationBanking orElse other.authorizationBanking,
    campaign orElse other.campaign,
    updateDate orElse other.updateDate,
    updateLogin orElse other.updateLogin
  )
}

object OperationImport {
  /**
   * Jsonx.formatCaseClass derives reads and writes for case classes beyond the 22-field limit of
   * the standard play-json macros. It needs an implicit Format for every field type, DateTime
   * included, found among the implicits in scope here.
   */
  implicit val format: Format[OperationImport] = Jsonx.formatCaseClass[OperationImport]
}
