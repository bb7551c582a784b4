/*
 * Checks the Java-facing query functions and the JSON export against the example model, which each
 * test instance reads from file once.
 */
package IxleNo.apis

import java.util.Arrays.asList
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import scala.jdk.CollectionConverters._

class JavaAPITest {

  private val model = JavaAPI.readFile("examples/model.xml")

  @Test def queriesAModelReadFromAFile(): Unit = {
    // Results are Java collections; their asScala views equal Scala sets and maps by content, so
    // element order is never asserted here.
    assertEquals(Set("street", "lobby", "office", "server"), JavaAPI.getNodes(model).asScala)
    assertEquals(Set("att", "emp"), JavaAPI.getActors(model).asScala)
    assertEquals(Set("street", "office"), JavaAPI.getSuccessors(model, "lobby").asScala)
    // A location id that does not exist yields an empty set rather than an error.
    assertTrue(JavaAPI.getSuccessors(model, "nowhere").isEmpty)
    assertEquals(Set("lobby", "server"), JavaAPI.getPredecessors(model, "office").asScala)
    assertEquals(Map("distance" -> "3", "camera" -> "yes"), JavaAPI.getMetrics(model, "server", "office").asScala)
    assertTrue(JavaAPI.getMetrics(model, "street", "server").isEmpty)
    assertEquals(Set("p_server", "p_files"), JavaAPI.getPolicies(model, "server").asScala)
    assertEquals(Set("badge"), JavaAPI.getCredentials(model, "p_office").asScala)
    assertEquals(Set("In"), JavaAPI.getActions(model, "p_files").asScala)
    assertEquals(Set("badge1", "pw1"), JavaAPI.getAssets(model, "emp").asScala)
    // Asked about an item, getAssets answers what the item itself holds.
    assertEquals(Set("pin1"), JavaAPI.getAssets(model, "badge1").asScala)
    assertEquals(Set("employee"), JavaAPI.getPredicates(model).asScala)
    assertEquals(Set(asList("emp")), JavaAPI.getPredicateValues(model, "employee").asScala)
  }

  @Test def writesTheModelAsJSON(): Unit = {
    val json = model.toJSON
    assertEquals(Set("street", "lobby", "office", "server"), json.get("MODELnodes").asInstanceOf[java.util.List[String]].asScala.toSet)
    // Besides MODELnodes, each id maps to an ordered Java list: a location to its successors, an
    // asset to its holder, an actor to its location.
    assertEquals(asList("street", "office"), json.get("lobby"))
    assertEquals(asList("badge1"), json.get("pin1"))
    assertEquals(asList("lobby"), json.get("emp"))
  }
}
