package fr.belrabex

import java.util.concurrent.Executors

import com.google.inject.{Guice, Injector}
import play.api.db.Database

import scala.concurrent.duration._
import scala.concurrent.{Await, ExecutionContext, Future}

/** One injector for all tests, joined as the example joins it (DaeauModule). */
object TestInjector {
  lazy val injector: Injector = Guice.createInjector(new DaeauModule)

  def get[T](cls: Class[T]): T = injector.getInstance(cls)

  /** Runs plain SQL statements (fixtures and clean-up) on the test database. */
  def sql(statements: String*): Unit = get(classOf[Database]).withConnection { c =>
    statements.foreach(s => c.createStatement().execute(s))
  }

  /** Runs f(1) to f(n) on eight threads at once and gives their results in order. */
  def concurrently[T](n: Int)(f: Int => T): Seq[T] = {
    val pool = Executors.newFixedThreadPool(8)
    implicit val ec: ExecutionContext = ExecutionContext.fromExecutor(pool)
    try Await.result(Future.traverse(1 to n)(i => Future(f(i))), 1.minute)
    finally pool.shutdown()
  }
}
