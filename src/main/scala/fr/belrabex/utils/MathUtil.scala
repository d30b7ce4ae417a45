package fr.belrabex.utils

import scala.math.BigDecimal.RoundingMode

object MathUtil {
  /** n rounded half up to p decimals, e.g. roundAt(3)(1.23456) = 1.235. */
  def roundAt(p: Int)(n: Double): Double = BigDecimal(n).setScale(p, RoundingMode.HALF_UP).toDouble
}
