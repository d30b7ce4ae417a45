/*
 * Checks that PAR survey links are replaced as a whole for one PAR, then read and deleted either
 * by PAR or by survey.
 */
package fr.belrabex.daeau.agri_mobile.par

import fr.belrabex.TestInjector
import fr.belrabex.daeau.agri_mobile.par.domain.LinkPARSurvey
import fr.belrabex.daeau.agri_mobile.par.itf.PARSurveyDao
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class PARSurveyDaoTest {
  private val dao = TestInjector.get(classOf[PARSurveyDao])

  @Test def surveyLinksAreReplacedReadAndDeletedByParOrSurvey(): Unit = {
    TestInjector.sql("delete from agri_pars_enquetes")
    dao.updateLinkPARSurvey(5, Seq(LinkPARSurvey(0, 9)))
    // only the survey of each link is read: the rows go under the PAR given
    assertEquals(2, dao.updateLinkPARSurvey(5, Seq(LinkPARSurvey(0, 1), LinkPARSurvey(0, 2))))
    dao.updateLinkPARSurvey(6, Seq(LinkPARSurvey(6, 2)))
    // The first call's link to survey 9 is gone, since each update replaces all links of its PAR.
    assertEquals(Seq(LinkPARSurvey(5, 1), LinkPARSurvey(5, 2)), dao.getLinkPARSurveyByPAR(5))
    assertEquals(Set(LinkPARSurvey(5, 2), LinkPARSurvey(6, 2)), dao.getLinkPARSurveyBySurvey(2).toSet)

    // Survey 2 is linked to PARs 5 and 6; after this, PAR 5 keeps only survey 1.
    assertEquals(2, dao.deleteLinkPARSurveyBySurvey(2))
    assertEquals(1, dao.deleteLinkPARSurveyByPAR(5))
    assertEquals(Nil, dao.getLinkPARSurveyByPAR(5) ++ dao.getLinkPARSurveyByPAR(6))
  }
}
