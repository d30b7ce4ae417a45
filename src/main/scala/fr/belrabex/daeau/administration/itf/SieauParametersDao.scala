package fr.belrabex.daeau.administration.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.administration.anorms.AnormSieauParametersDao

@ImplementedBy(classOf[AnormSieauParametersDao])
trait SieauParametersDao {

  /**
   * Get the value of a parameter
   * @param key identifier of the parameter
   * @return the value, None when the parameter is missing or has no value
   */
  def getValue(key: String): Option[String]
}
