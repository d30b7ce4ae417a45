/*
 * Checks how a chronic quality analysis and a quality operation turn into their display, JSON,
 * positional and merged forms. One analysis, fixed at class level, feeds the first test as a
 * chain: PrettyAnalysis, then the light analysis, then PrettyAnalysisLight, each built from the
 * previous one. The second test builds an OperationLight row and merges an import into a stored
 * operation. The last test parses comma-separated missing-analysis lines. No database is involved.
 */
package fr.belrabex.daeau.quality

import fr.belrabex.daeau.campaign.domain.MissingAnalysis
import fr.belrabex.daeau.catchment.model.CatchmentSumAnalysis
import fr.belrabex.daeau.quality.chronicAnalysis._
import fr.belrabex.daeau.quality.operation.{OperationImport, OperationLight, QualityOperation}
import org.joda.time.DateTime
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json.Json

class QualityConversionsTest {
  private val day = new DateTime(2020, 3, 2, 0, 0)
  /**
   * The result has five decimals so the three-decimal rounding (1.23456 to 1.235) shows in every
   * pretty form. Remark, lq and numSampling are set so their pass-through can be checked.
   */
  private val analysis = QualityAnalysis(1, 7, 100, 10, sampleDate = Some(day), parameter = Some("1340"), unit = Some("162"),
    result = Some(1.23456), remark = Some("10"), lq = Some(1.3), numSampling = Some(4), method = Some("M"))

  @Test def analysisForms(): Unit = {
    val pretty = PrettyAnalysis.fromChAnalysis(analysis, color = Some("red"), threshold1 = Some(1.0))
    assertEquals((Some(1.235), Some("red"), Some(1.0), Some(4)), (pretty.result, pretty.color, pretty.threshold1, pretty.numSampling))
    assertTrue(pretty.value.exists(_.startsWith("<")))
    // Converting back keeps every field except the result, which stays rounded. The round trip
    // loses precision only.
    assertEquals(analysis.copy(result = Some(1.235)), pretty.toChronicAnalysis)
    val json = Json.toJson(pretty)
    // The sample date is written as epoch milliseconds, not as a date string.
    assertEquals((day.getMillis, "red"), ((json \ "sampleDate").as[Long], (json \ "color").as[String]))
    assertEquals(pretty, json.as[PrettyAnalysis])

    val light = analysis.toLight
    // The expected values are 1.0 and 7L because toLight widens the qualitometer to Double and the
    // id to Long. Boxed equality in the tuple would not match Int values.
    assertEquals((1.0, 7L, Some("1340"), Some(1.23456), Some(1.3)), (light.qualitometer, light.id, light.parameter, light.result, light.lq))
    val prettyLight = PrettyAnalysisLight.fromAnalysisLight(light, color = Some("red"))
    assertEquals((Some(1.235), Some("<1.235"), Some("red")), (prettyLight.result, prettyLight.value, prettyLight.color))
    val values = prettyLight.toLight()
    // toLight() yields a positional row of 33 entries. Position matters: the first five are the
    // four leading constructor numbers, widened and wrapped in Some, then the sample date.
    assertEquals(33, values.size)
    assertEquals(Seq(Some(1.0), Some(7L), Some(100.0), Some(10.0), Some(day)), values.take(5))

    // Unset fields still hold their slot as None, so the 12-entry row keeps fixed positions.
    assertEquals(Seq(Some(1.0), Some(7L), Some(10.0), Some(day), None, Some(0.5), Some("1340"), None, None, None, None, None),
      AnalysisUltraLight(1, 7, 10, Some(day), result = Some(0.5), parameter = Some("1340")).toLight)
    // The catchment sum's row starts with Some(0L), ahead of its own four values.
    assertEquals(Seq(Some(0L), Some(1.0), Some(10.0), Some(day), Some(0.3)), CatchmentSumAnalysis(1, 10, Some(day), Some(0.3)).toLight)
  }

  @Test def operationForms(): Unit = {
    val light = OperationLight(1, 10, day, point = Some(3), producer = Some(5), updateLogin = Some("admin"))
    assertEquals(17, light.toLight.size)
    // Entries 4 to 6 are None because those fields are unset. Point and producer come out widened
    // to Double.
    assertEquals(Seq(Some(1.0), Some(10.0), Some(day), None, None, None, Some(3.0), Some(5.0)), light.toLight.take(8))
    assertEquals(Some("admin"), light.toLight.last)

    val existing = QualityOperation(1, 42, day.minusDays(1), comment = Some("old"), interpretation = Some("stored"),
      point = Some(3), producer = Some(5), producerContact = Some(8))
    val imported = OperationImport(1, 0, day, comment = Some("imported"), point = None, producerCode = Some("P5"))
    // The import wins where it has a value (date, comment, producerCode). The stored operation
    // supplies the id (42 instead of the import's 0), the interpretation, the point the import
    // left None, and the producer id and contact.
    val merged = imported.merge(existing)
    assertEquals((42.0, day, Some("imported"), Some("stored"), Some(3.0)),
      (merged.id, merged.date, merged.comment, merged.interpretation, merged.point))
    assertEquals((Some(5), Some("P5"), None, Some(8.0)), (merged.producerId, merged.producerCode, merged.producerName, merged.producerContact))
  }

  @Test def missingAnalysisFromString(): Unit = {
    // Empty fields between commas become None. Only the first, second and fifth fields carry
    // values here.
    assertEquals(MissingAnalysis("1340", Some("162"), None, None, Some("2")), MissingAnalysis.parseFromString("1340,162,,,2"))
    // A line with fewer fields gets no defaults: the exception escapes to the caller.
    assertThrows(classOf[ArrayIndexOutOfBoundsException], () => MissingAnalysis.parseFromString("1340,162"))
  }
}
