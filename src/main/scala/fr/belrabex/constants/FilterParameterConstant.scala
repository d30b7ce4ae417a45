package fr.belrabex.constants

/**
 * Distinct integer codes, 0 to 6, each tagging one kind of filter parameter.
 */
object FilterParameterConstant {
  val NUMBER:Int     = 0
  val FLOATVALUE:Int = 1
  val SANDRE:Int     = 2
  val BOOLEAN:Int    = 3
  val STRING:Int     = 4
  val SUBREQUEST:Int = 5
  val DATE:Int       = 6
}
