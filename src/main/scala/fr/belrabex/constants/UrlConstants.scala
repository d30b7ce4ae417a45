/*
 * Two fixed URL strings: a slash-terminated base and a default .map file address.
 */
package fr.belrabex.constants

object UrlConstants {
  val UDI_ATLASANTE: String = "https://carto.atlasante.fr/IHM/cartes/infofactures/"

  val DEFAULT_UDI_ATLASANTE: String =
    "https://carto.atlasante.fr/1/ars_metropole_udi_infofactures.map"
}
