package fr.belrabex.daeau.quality.sample

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.belrabex.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Import form of a sample, with the same fields as QualitySample.
 */
case class SampleImport(id: Double,
                        qualitometer: Double,
                        date: DateTime,
                        comment: Option[String] = None,
                        laboInterpretation: Option[String] = None,
                        producer: Option[Int] = None,
                        producerRef: Option[String] = None,
                        numLabo: Option[String] = None,
                        labo: Option[Double] = None,
                        refLabo: Option[String] = None,
                        accreditation: Option[String] = None,
                        localization: Option[String] = None,
                        difficulty: Option[String] = None,
                        fraction: Option[String] = None,
                        methodOfFraction: Option[String] = None,
                        support: Option[String] = None,
                        operator: Option[String] = None,
                        representativeness: Option[Int] = None,
                        manager: Option[Int] = None,
                        operation: Option[Double] = None,
                        request: Option[String] = None)

object SampleImport {
  implicit val format: Format[SampleImport] = Jsonx.formatCaseClass[SampleImport]
}
