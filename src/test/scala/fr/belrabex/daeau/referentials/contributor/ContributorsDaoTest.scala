/*
 * Runs the contributor DAO against the test database: lookups, table filters, creations, updates,
 * Sandre synchronisation, and usage counting, replacement and deletion. Each test first calls
 * clean(), seeds rows with raw SQL, then checks DAO results and reads stored columns back through
 * row and column. The expected new ids (1, 2, 3, then 101 right after an explicit 100, and contact
 * 1) follow the largest stored id. They therefore hold only on emptied tables, which is why
 * clean() comes before every insert. anormDao is the same injected instance, cast so members
 * absent from the interface can be called.
 */
package fr.belrabex.daeau.referentials.contributor

import fr.belrabex.TestInjector
import fr.belrabex.TestInjector.sql
import fr.belrabex.daeau.referentials.contributor.anorms.AnormContributorsDao
import fr.belrabex.daeau.referentials.contributor.domain.ContributorInput
import fr.belrabex.daeau.referentials.contributor.itf.ContributorsDao
import fr.belrabex.daeau.referentials.contributor.model._
import fr.belrabex.daeau.referentials.links.codificationContributor.CodificationContributor
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.db.Database

class ContributorsDaoTest {
  private val dao = TestInjector.get(classOf[ContributorsDao])
  // insertwithContact and update(ContributorSandre) are members of the implementation only.
  private val anormDao = dao.asInstanceOf[AnormContributorsDao]

  /**
   * Empties the contributor, codification, contact, commune, postal-code and code tables that the
   * tests below seed. Other tables a test reads are cleared inside that test.
   */
  private def clean(): Unit = sql("delete from intervenants", "delete from intervenants_codifications",
    "delete from contacts", "delete from communes", "delete from communes_cp", "delete from sandre_codes")

  /** The columns of the first row of a query, as text. */
  private def row(query: String): Seq[String] = TestInjector.get(classOf[Database]).withConnection { c =>
    val rs = c.createStatement().executeQuery(query)
    // The result of next() is ignored. A query that returns no row makes getString throw rather
    // than produce an empty sequence.
    rs.next()
    (1 to rs.getMetaData.getColumnCount).map(rs.getString)
  }

  /**
   * The column name and code are spliced into the SQL text. A NULL column comes back as a null
   * String.
   */
  private def column(col: String, code: Int): String = row(s"select $col from intervenants where codeintervenant = $code").head

  @Test def readsAndLookups(): Unit = {
    clean()
    // The link, operation and sampling tables are emptied too, because the producer, laboratory
    // and determinator lookups read them.
    sql("delete from lien_piezo_intervenants", "delete from qualitometres_points_operations", "delete from prelevements",
      "insert into communes(codecommune, nom) values ('33063', 'Bordeaux')",
      "insert into communes_cp(codecommune, codepostal) values ('33063', '33000')")
    sql("insert into intervenants(codeintervenant, nom, email, telephone, mnemonique) values (1, 'Labo', 'l@x.fr', '0102', 'LAB')",
      "insert into intervenants(codeintervenant, nom) values (2, 'O''Brien'), (3, 'Producteur')",
      "insert into lien_piezo_intervenants values (10, 3)",
      "insert into qualitometres_points_operations(codequalitometre, codeoperation, codeproducteur, codedeterminateur) values (1, 1, 3, 1)",
      "insert into prelevements(numprelevement, codelaboprincipal) values (1, 1)")

    // Contributor 2 is referenced by no link, operation or sampling row, so it appears only in
    // getAll and getCount.
    assertEquals(Seq(1, 2, 3), dao.getAll().map(_.id).sorted)
    assertEquals(3, dao.getCount())
    // Contributor 3 is both the operation's producer and linked to piezometer 10. Contributor 1 is
    // the operation's determinator and the main laboratory of sampling 1.
    assertEquals(Seq(3), dao.getProducers().map(_.id))
    assertEquals(Seq(1), dao.getLaboratories().map(_.id))
    assertEquals(Seq(1), dao.getDeterminators().map(_.id))
    // The link table and its station column are passed by name. Only contributors linked to
    // station 10 come back.
    assertEquals(Seq(3), dao.findStationContributors(10, "lien_piezo_intervenants", "codepiezometre").map(_.id))
    assertTrue(dao.existByMmemonique("LAB"))
    assertFalse(dao.existByMmemonique("NONE"))
    // The SQL literal doubles the apostrophe, but the DAO receives the name as written and must
    // still match it.
    assertTrue(dao.existByNom("O'Brien"))
    assertEquals(Some(2L), dao.getByNom("O'Brien"))
    assertEquals(None, dao.getByNom("Nobody"))
    assertTrue(dao.existByNomAndEmailAndTel("Labo", Some("l@x.fr"), Some("0102")))
    assertFalse(dao.existByNomAndEmailAndTel("Labo", Some("other@x.fr"), None))
    // The phone criterion is None while the stored row has phone 0102, yet contributor 1 is found.
    // A None criterion does not exclude a row whose value is set.
    assertEquals(Some(1L), dao.getByNomAndEmailAndTel("Labo", Some("l@x.fr"), None))
    // existMyCommune answers true when NO commune of that name matches the postal code.
    assertFalse(dao.existMyCommune("Bordeaux", "33000"))
    assertTrue(dao.existMyCommune("Bordeaux", "69000"))
  }

  @Test def contributorsTableFilters(): Unit = {
    clean()
    // Contributor 2 points at commune 75056, which is absent from communes. Contributor 3 has no
    // commune. The sandre_codes rows give labels to domains 1 and 2.
    sql("insert into communes(codecommune, nom) values ('33063', 'Bordeaux')",
      "insert into sandre_codes values ('INTERVENANTS.DOMAINES', 1, 'Eau'), ('INTERVENANTS.DOMAINES', 2, 'Air')",
      "insert into intervenants(codeintervenant, nom, codecommune, codepays, domaines, statut) values " +
        "(1, 'A', '33063', 'FR', 1, 'ACTIF'), (2, 'B', '75056', 'FR', 2, 'INACTIF'), (3, 'C', null, 'BE', 1, 'ACTIF')")
    // The ids are sorted because the DAO's row order is not part of what is checked.
    def ids(input: ContributorTableInput) = dao.getContributorsTable(input).map(_.id).sorted

    // An empty input applies no filter.
    assertEquals(Seq(1, 2, 3), ids(ContributorTableInput()))
    assertEquals(Seq(1), ids(ContributorTableInput(city = Some("33063"))))
    assertEquals(Seq(3), ids(ContributorTableInput(countryCode = Some("BE"))))
    assertEquals(Seq(1, 3), ids(ContributorTableInput(domain = Some(1))))
    assertEquals(Seq(2), ids(ContributorTableInput(status = Some("INACTIF"))))
    // Filters combine with AND. Only contributor 3 is BE, domain 1 and ACTIF together.
    assertEquals(Seq(3), ids(ContributorTableInput(countryCode = Some("BE"), domain = Some(1), status = Some("ACTIF"))))
    val line = dao.getContributorsTable(ContributorTableInput(city = Some("33063"))).head
    // The table line carries the commune name and the domain label, looked up from their codes,
    // not the raw codes.
    assertEquals((Some("Bordeaux"), Some("Eau")), (line.city, line.domain))
  }

  @Test def creations(): Unit = {
    clean()
    // Commune 33063 must exist for the contributor created with a city code and for the contact
    // resolved from the city name.
    sql("insert into communes(codecommune, nom) values ('33063', 'Bordeaux')")
    val created = dao.createContributors(Seq(ContributorLight(name = Some("A"), siret = Some("S1")),
      ContributorLight(name = Some("B"))), Some("admin"))
    // Creation returns the contributors with their new ids, 1 and 2 on the emptied table.
    assertEquals(Seq(Some(1), Some(2)), created.map(_.id))
    assertEquals("S1", column("siret", 1))
    // insertLigth returns the new id, 3, the next one after the two just created.
    assertEquals(3, dao.insertLigth("C", "admin", Some(5L)))
    assertEquals("C", column("nom", 3))
    // insertWithId keeps the given id, 100, and stores the login as loginmaj.
    assertEquals(100, dao.insertWithId(Contributor(100, name = Some("D"), cityCode = Some("33063")), Some("admin")).id)
    assertEquals("33063", column("codecommune", 100))
    assertEquals("admin", column("loginmaj", 100))

    // The city is given by name and postal code, and communes_cp is empty here. The name alone
    // resolves to commune 33063, which is written both on the contributor (101) and on its new
    // contact (1).
    val (id, contactId) = anormDao.insertwithContact(ContributorSandre(name = Some("E"), city = Some("Bordeaux"),
      codepostal = Some("33000"), email = Some("e@x.fr")), Some("admin"))
    assertEquals((101, 1), (id, contactId))
    assertEquals("33063", column("codecommune", 101))
    assertEquals(Seq("E", "33063", "e@x.fr"), row("select nom, codecommune, email from contacts where codecontact = 1"))
  }

  @Test def updates(): Unit = {
    clean()
    // Contributor 1 starts with one codification, OLD, which the update must remove.
    sql("insert into intervenants(codeintervenant, nom, siret, codesandre) values (1, 'Old', 'S1', 'SA1')",
      "insert into intervenants_codifications values (1, 9, 'OLD')")
    val input = ContributorInput(name = Some("New"), siret = Some("S1"), sandre = Some("SA1"), cityCode = Some("33063"),
      link_codificationContributors = Some(Seq(CodificationContributor(None, 1, "C1"), CodificationContributor(None, 2, "C2"))))
    // 1 updated row plus the 2 codifications written.
    assertEquals(3, dao.update(1L, input, Some("admin")))
    assertEquals(("New", "33063", "admin"), (column("nom", 1), column("codecommune", 1), column("loginmaj", 1)))
    assertEquals(Seq("C1,C2"),
      row("select string_agg(codification, ',' order by codification) from intervenants_codifications where codeintervenant = 1"))

    // The Sandre variant finds the row by its sandre code and siret, and returns 1 updated row.
    assertEquals(1, anormDao.update(ContributorSandre(sandre = Some("SA1"), siret = Some("S1"), name = Some("Sandre")), Some("sync")))
    assertEquals("Sandre", column("nom", 1))
    // The row is found by siret. The coordinates and projection are stored and read back as text.
    assertEquals(1, dao.updateLocalisation("admin", "S1", 1.5, 2.5, 4326))
    assertEquals(("1.5", "2.5", "4326"), (column("x", 1), column("y", 1), column("typeprojection", 1)))
    // The SET clause is passed as raw SQL and applied to the contributor with siret S1.
    assertEquals(1, dao.updateAdres("set rue = 'r1'", "S1"))
    assertEquals("r1", column("rue", 1))
  }

  @Test def sandreSynchronisation(): Unit = {
    clean()
    sql("insert into communes(codecommune, nom) values ('33063', 'Bordeaux')",
      "insert into intervenants(codeintervenant, nom, codesandre, mnemonique) values (1, 'Old', 'SA1', 'KEEP')")
    val known = ContributorSandre(sandre = Some("SA1"), name = Some("Known"), mnemonique = Some("INCOMING"))
    val unknown = ContributorSandre(siret = Some("NEW"), name = Some("Unknown"), city = Some("Bordeaux"))

    // The result is (updated, inserted). With insertandupdate false, the known entry is updated by
    // its sandre code and the unknown one is skipped.
    assertEquals((1, 0), dao.synchro(Seq(known, unknown), insertandupdate = false, Some("sync")))
    // The incoming mnemonique is not written on update: KEEP stays.
    assertEquals(("Known", "KEEP"), (column("nom", 1), column("mnemonique", 1)))
    assertEquals(1, dao.getCount())

    assertEquals((1, 1), dao.synchro(Seq(known, unknown), insertandupdate = true, Some("sync")))
    // The unknown entry becomes contributor 2. Its city name resolves to commune 33063.
    assertEquals(("Unknown", "NEW", "33063"), (column("nom", 2), column("siret", 2), column("codecommune", 2)))

    // the look-up runs on the batch's transaction, so the second entry finds the row the first inserted
    val twice = ContributorSandre(siret = Some("TWICE"), name = Some("Twice"), city = Some("Bordeaux"))
    // The first entry inserts and the second updates that same row, hence one of each.
    assertEquals((1, 1), dao.synchro(Seq(twice, twice), insertandupdate = true, Some("sync")))
    assertEquals(Seq("1"), row("select count(*) from intervenants where siret = 'TWICE'"))

    // found by its sandre code, as it is updated: a stored siret alone does not make it known
    val newSandre = ContributorSandre(sandre = Some("SA9"), siret = Some("TWICE"), name = Some("Sandre"), city = Some("Bordeaux"))
    // (0, 1) means an insert.
    assertEquals((0, 1), dao.synchro(Seq(newSandre), insertandupdate = true, Some("sync")))
    assertEquals(Seq("Sandre"), row("select nom from intervenants where codesandre = 'SA9'"))
  }

  @Test def usageCountReplaceAndDelete(): Unit = {
    clean()
    // Codes far above the other tests' ids keep these rows apart from them.
    val (code, newCode) = (9301, 9302)
    // Every table that references a contributor is emptied, so the usage count comes from the
    // seeded rows alone.
    sql("delete from campagnes", "delete from utilisateurs where login = 'i4'", "delete from lien_qualito_intervenants",
      "delete from prelevements", "delete from mat_centrales", "delete from agri_declarations",
      "delete from chroniques_hydro")
    sql(s"insert into intervenants(codeintervenant, nom) values ($code, 'Old'), ($newCode, 'New')",
      s"insert into campagnes(codecampagne, codeintervenant, codepayeur) values (1, '$code', '$code')",
      s"insert into utilisateurs(login, codeintervenant) values ('i4', $code)",
      s"insert into lien_qualito_intervenants values (5, $code)",
      s"insert into prelevements(numprelevement, codelaboprincipal, coderesponsableprincipal) values (1, $code, $code)",
      s"insert into mat_centrales(idcentrale, codefabricant) values (1, $code)",
      s"insert into agri_declarations(enqueteid, codeintervenant) values (1, $code)",
      s"insert into chroniques_hydro(codestation, codeproducteur) values (1, $code)")

    // Nine references: campaign and payer (2), user (1), qualitometer link (1), laboratory and
    // manager of the sampling (2), manufacturer (1), declaration (1) and hydro producer (1).
    assertEquals(9, dao.getCountDelete(code))
    assertEquals(0, dao.getCountDelete(newCode))
    // replace repoints all nine references and returns how many it changed.
    assertEquals(9, dao.replace(code, newCode))
    assertEquals(0, dao.getCountDelete(code))
    assertEquals(9, dao.getCountDelete(newCode))
    // Only the contributor row itself is deleted, since nothing references it any more.
    assertEquals(1, dao.delete(code))
    assertEquals(Seq(newCode), dao.getAll().map(_.id))
  }
}
