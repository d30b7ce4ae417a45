/*
 * Describes one chronic analysis record with three required numeric fields and optional dates,
 * result, labels and thresholds, each defaulting to None so subclasses override only what they
 * carry.
 */
package fr.belrabex.daeau.quality.chronicAnalysis

import org.joda.time.DateTime

abstract class Analysis {

  def qualitometer : Double
  def id : Long
  def operation : Double
  def sampleDate : Option[DateTime] = None
  def analysisDate : Option[DateTime] = None
  def result : Option[Double] = None
  def parameter : Option[String] = None
  def unit : Option[String] = None
  def fraction : Option[String] = None
  def remark : Option[String] = None
  def lq : Option[Double] = None
  def ld : Option[Double] = None
  def saturationThreshold : Option[Double] = None

}
