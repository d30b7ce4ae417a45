/*
 * Wires a Guice injector with a PostgreSQL pool, an actor system and an HTTP client, then adds,
 * lists and removes a follower of cms 1 and prints each rule from the rules DAO. DaeauModule
 * creates these three shared resources. main fetches them back in its finally block, so they are
 * released even when a DAO call throws.
 */
package fr.belrabex

import akka.actor.ActorSystem
import akka.stream.Materializer
import com.google.inject.{AbstractModule, Guice, Injector}
import fr.belrabex.daeau.agri_mobile.par.itf.RulesScenariosDao
import fr.belrabex.daeau.cms.itf.CmsFollowerDao
import play.api.db.{Database, Databases}
import play.api.libs.ws.WSClient
import play.api.libs.ws.ahc.AhcWSClient

/**
 * The hosting application's part: binds the pooled database (JDBC URL from the `db.url` setting)
 * and the HTTP client. Every DAO comes from its own `@ImplementedBy` / `@Inject`.
 */
class DaeauModule extends AbstractModule {
  override def configure(): Unit = {
    val url = sys.props.getOrElse("db.url", "jdbc:postgresql://localhost:5432/daeau?user=daeau&password=daeau")
    val system = ActorSystem("daeau")
    bind(classOf[Database]).toInstance(Databases("org.postgresql.Driver", url))
    bind(classOf[ActorSystem]).toInstance(system)
    // The client is materialized on the actor system bound just above, so it depends on that
    // system, which main terminates last.
    bind(classOf[WSClient]).toInstance(AhcWSClient()(Materializer(system)))
  }
}

object Example {
  def main(args: Array[String]): Unit = {
    val injector: Injector = Guice.createInjector(new DaeauModule)
    try {
      val followers = injector.getInstance(classOf[CmsFollowerDao])
      println(s"added follower: ${followers.addCMSFollower("example", 1L)}")
      println(s"followers of cms 1: ${followers.getCMSFollowers(1L)}")
      println(s"follower removed: ${followers.deleteCMSFollower("example", 1L)}")
      injector.getInstance(classOf[RulesScenariosDao]).getAll().foreach(rule => println(s"rule: $rule"))
    } finally {
      // toInstance bindings make getInstance return the very objects built in configure, so these
      // calls close the shared resources and do not create new ones.
      injector.getInstance(classOf[WSClient]).close()
      injector.getInstance(classOf[Database]).shutdown()
      injector.getInstance(classOf[ActorSystem]).terminate()
    }
  }
}
