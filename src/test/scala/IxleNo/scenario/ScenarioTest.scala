/*
 * Serves examples/persistence.properties on a free port for each test, points a fresh Scenario at
 * it, and stops the server after each test. The last test also runs the program against the same
 * URL with --knowledgeBase.
 */
package IxleNo.scenario

import IxleNo.TreeMaker._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterEach, Test}

/** Persistence lookups against the stand-in knowledge-base server, serving examples/persistence.properties. */
class ScenarioTest {

  private val server = tkb.KnowledgeBaseServer.start(0, "examples/persistence.properties")
  private val url = "http://localhost:" + server.getAddress.getPort

  @AfterEach def stop(): Unit = server.stop(0)

  private val scenario = new Scenario()
  scenario.kbServer = url

  @Test def askContainerDefersToTheContainer(): Unit = {
    // isPersistant takes an id followed by its holders; badge1 defers to the holder after it, so
    // the answer differs between key1 and emp.
    assertTrue(scenario.isPersistant(List("badge1", "key1")))
    assertFalse(scenario.isPersistant(List("badge1", "emp")))
  }

  @Test def anUnknownIdIsAnError(): Unit = {
    val error = assertThrows(classOf[Error], () => scenario.isPersistant(List("nothing")))
    // The server answers 404 for an id it does not list, and the lookup turns that into an Error.
    assertEquals("Lookup of id nothing failed.", error.getMessage)
  }

  @Test def onlyPersistentAssetsCanBeTaken(): Unit = {
    val dir = outputDir()
    val result = run("--knowledgeBase", url, "--outputdir", dir.getPath, "examples/scenario.xml")
    assertEquals(0, result.status, result.err)
    // With a knowledge-base server set, obtain rules out any asset whose id and holders are not
    // persistent, which removes the badge branch.
    val steps = labels(load(dir, "att.xml"))
    // the password is persistent; the badge asks alice, who is not
    assertTrue(steps.contains(" IN att DATA password pw1 LOCATION lobby lobby"))
    assertFalse(steps.exists(_.contains("ITEM badge")))
  }
}
