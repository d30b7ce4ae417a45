package fr.belrabex

import com.google.inject.{Guice, Injector}
import play.api.db.Database

/** One injector for all tests, joined as the example joins it (DaeauModule). */
object TestInjector {
  lazy val injector: Injector = Guice.createInjector(new DaeauModule)

  def get[T](cls: Class[T]): T = injector.getInstance(cls)

  /** Runs plain SQL statements (fixtures and clean-up) on the test database. */
  def sql(statements: String*): Unit = get(classOf[Database]).withConnection { c =>
    statements.foreach(s => c.createStatement().execute(s))
  }
}
