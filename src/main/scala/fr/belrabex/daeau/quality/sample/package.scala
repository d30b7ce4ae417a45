package fr.belrabex.daeau.quality

package object sample {
  /** The import form of a sample is a QualitySample (same fields, same format). */
  type SampleImport = QualitySample
}
