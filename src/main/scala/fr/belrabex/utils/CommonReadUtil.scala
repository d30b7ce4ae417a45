package fr.belrabex.utils

import play.api.libs.json._

object CommonReadUtil {
  /** Reads the count of an update answer: {"update": n}, or a bare number n. */
  val updateReads: Reads[Int] = (__ \ "update").read[Int] orElse Reads.IntReads
}
