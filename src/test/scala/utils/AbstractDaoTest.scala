/*
 * Exercises AbstractDao's SQL builders on the cms_abonnes table over one connection: an insert
 * statement reused for four rows, then lookups by id, by one column and by two, then deletes by
 * column values. It ends by checking that the deletes, taken together, left the table empty.
 */
package utils

import anorm._
import fr.belrabex.TestInjector
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.db.Database

class AbstractDaoTest {
  @Test def statementsRunOnATable(): Unit = {
    // Clears the table so the lookups and the final count see only the rows inserted here.
    TestInjector.sql("delete from cms_abonnes")
    TestInjector.get(classOf[Database]).withConnection { implicit c =>
      val insert = AbstractDao.insert("cms_abonnes", Seq("id", "cmsid", "login"))
      assertEquals(1, insert.on("id" -> 1L, "cmsid" -> 7L, "login" -> "alice").executeUpdate())
      insert.on("id" -> 2L, "cmsid" -> 7L, "login" -> "bob").executeUpdate()
      insert.on("id" -> 3L, "cmsid" -> 8L, "login" -> "carol").executeUpdate()
      // The quote in "o'neil" is there to check that values are bound as parameters rather than
      // written into the SQL.
      insert.on("id" -> 4L, "cmsid" -> 8L, "login" -> "o'neil").executeUpdate()
      val login = SqlParser.str("login")

      assertEquals(Some("alice"), AbstractDao.find("cms_abonnes", 1).as(login.singleOpt))
      // The query gives no row order, so both lists are sorted before comparing.
      assertEquals(Seq("alice", "bob"), SQL(AbstractDao.findBy("cms_abonnes", "cmsid")).on("cmsid" -> 7L).as(login.*).sorted)
      assertEquals(Seq("bob"), SQL(AbstractDao.findBy("cms_abonnes", Seq("cmsid", "login")))
        .on("cmsid" -> 7L, "login" -> "bob").as(login.*))

      // values are bound, whatever quotes they hold
      assertEquals(1, AbstractDao.deleteWith("cms_abonnes", Seq("cmsid" -> "7", "login" -> "bob")))
      assertEquals(1, AbstractDao.deleteWith("cms_abonnes", Seq("login" -> "o'neil")))
      AbstractDao.deleteAll(Seq("cms_abonnes" -> Seq("cmsid" -> "7"), "cms_abonnes" -> Seq("login" -> "carol")))
      // Four rows went in: bob and o'neil are removed by deleteWith, then alice (cmsid 7) and
      // carol by deleteAll, which leaves 0.
      assertEquals(0, SQL("select count(*) from cms_abonnes").as(SqlParser.scalar[Int].single))
    }
  }
}
