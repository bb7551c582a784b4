/*
 * Queries the knowledge base built from the example asset scenario directly, without running the
 * program. initKnowledgebase has to run before knowledgeBase is read.
 */
package IxleNo.model

import IxleNo.scenario.reader.XML_Scenario_Reader
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class knowledgeBaseTest {

  private val scenario = XML_Scenario_Reader.parse("examples/scenario.xml")
  scenario.initKnowledgebase
  private val kb = scenario.knowledgeBase
  private val model = scenario.model

  @Test def answersFromTheModelsFacts(): Unit = {
    assertEquals(List("secret1"), kb.getIds("secret"))
    // getIds accepts either a name or an id, and both resolve to the same id list.
    assertEquals(List("secret1"), kb.getIds("secret1"))
    // The hull follows holders out to a location: pin1 sits in badge1, and badge1 is in the lobby.
    assertEquals(Set("lobby"), kb.getLocationsHull(scenario, Set("pin1")))
    assertEquals(List("p_office"), kb.getPoliciesAtEnablingMove(model.location("office")))
    assertEquals(Nil, kb.getPoliciesAtEnablingMove(model.location("lobby")))
    assertEquals(List("p_files"), kb.getPoliciesAtEnablingIn(model.location("server")))
    val (vars, substitutions) = kb.resolvePolicy(model.policies("p_office"))
    assertEquals(1, vars.length)
    // Each substitution maps the policy's variables to ids; the single variable of p_office is met
    // only by badge1.
    assertEquals(List("badge1"), substitutions.map(_(vars.head)))
  }

  @Test def anUnknownNameIsAnError(): Unit = {
    val error = assertThrows(classOf[Error], () => kb.getIds("nothing"))
    assertEquals("TreeMaker: Name nothing is not located in the model!", error.getMessage)
  }
}
