/*
 * Runs the program end to end in a JVM of its own on the example asset and action scenarios, then
 * checks the attack-tree XML it writes by its node labels. Each test takes a fresh temporary
 * output folder, and succeed adds --outputdir and expects exit status 0. Failing runs are expected
 * to exit with 255 and an "Error: " line on stderr. Runs that write a tree into a folder where
 * that file already exists need --overwrite, or they are refused.
 */
package IxleNo.attacks

import IxleNo.TreeMaker._
import java.io.File
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class attackGeneratorTest {

  private val assetGoal = "examples/scenario.xml"
  private val actionGoal = "examples/action_scenario.xml"

  @Test def anAssetGoalGivesATreeOfStepsFromTheModel(): Unit = {
    val dir = outputDir()
    val run = succeed(dir, assetGoal)
    // Without --verbose, a successful run prints nothing on stdout.
    assertEquals("", run.out)
    val tree = load(dir, "att.xml")
    assertEquals("OBTAIN secret", (tree \ "node" \ "label").text)
    // the guarded office: break in, or take the badge that its policy asks for
    assertEquals(List(" FORCE att LOCATION office office", "ENTER office"), children(tree, "ENTER office"))
    // The second node labelled ENTER office is the AND nested inside the first one: taking the
    // badge in the lobby comes before the move, because the parts of an AND run in order.
    assertEquals(List(" IN att ITEM badge badge1 LOCATION lobby lobby", " MOVE att LOCATION office office"),
        children(tree, "ENTER office", 1))
    // the key to the server room lies inside it: breaking in is the only way
    assertTrue(labels(tree).contains(" FORCE att LOCATION server server"))
    // Obtaining the key means reaching the server, which is already among the pursued ids at that
    // point, so that branch is impossible and adds no label.
    assertFalse(labels(tree).exists(_.contains("ITEM key")))
    assertTrue(labels(tree).contains(" IN att DATA secret secret1 LOCATION server server"))
  }

  @Test def anActionGoalEndsInFulfillingAPolicy(): Unit = {
    val dir = outputDir()
    succeed(dir, actionGoal)
    val tree = load(dir, "att.xml")
    assertEquals("PERFORM In", (tree \ "node" \ "label").text)
    // The lobby has no entry policy, so entering it is a bare MOVE leaf. The office keeps its OR
    // of ENTER alternatives.
    assertEquals(List(" MOVE att LOCATION lobby lobby", "ENTER office", " FORCE att LOCATION server server"), children(tree, "REACH server"))
    assertTrue(labels(tree).contains(" IN att DATA password pw1 LOCATION lobby lobby"))
    // The password taken in the lobby satisfies p_files, and the FULFILL leaf closes the AND.
    assertTrue(labels(tree).contains(" FULFILL att p_files"))
  }

  @Test def combinedTreesPrefixesAndOverwriting(): Unit = {
    val dir = outputDir()
    val args = List("--combinedAT", "--noindividualAT", "--prefix", "p", "--outputdir", dir.getPath, assetGoal)
    assertEquals(0, run(args: _*).status)
    // With --noindividualAT, only the prefix followed by "combined" is written.
    assertEquals(List("pcombined.xml"), dir.list.toList)
    new File(dir, "pcombined.xml").delete()
    assertEquals(0, run("--prefix", "p", "--outputdir", dir.getPath, assetGoal).status)
    // This run writes the same patt.xml as the one before it, so it is refused.
    val refused = run("--prefix", "p", "--outputdir", dir.getPath, assetGoal)
    assertEquals(255, refused.status)
    assertTrue(refused.err.startsWith("Error: TreeMaker: Attack tree file"), refused.err)
    // Resetting the timestamp lets the next assertion see that --overwrite really rewrote the
    // file.
    new File(dir, "patt.xml").setLastModified(0)
    assertEquals(0, run("--overwrite", "--prefix", "p", "--outputdir", dir.getPath, assetGoal).status)
    assertNotEquals(0, new File(dir, "patt.xml").lastModified)
  }

  @Test def namesAndIdsInLabels(): Unit = {
    val dir = outputDir()
    succeed(dir, "--usenames", assetGoal)
    assertTrue(labels(load(dir, "eve.xml")).contains(" MOVE eve LOCATION lobby lobby"))
    // No --overwrite is needed here, because the run with --usenames wrote eve.xml while this run
    // writes att.xml.
    succeed(dir, "--idsonly", assetGoal)
    val tree = load(dir, "att.xml")
    assertEquals("true", (tree \ "@idsonly").text)
    assertTrue(labels(tree).contains(" MOVE att lobby"))
  }

  @Test def anotherActorActsWhenTheAttackerMakesIt(): Unit = {
    val dir = outputDir()
    succeed(dir, assetGoal)
    val folded = load(dir, "att.xml")
    // By default, another actor's whole alternative collapses into its final hand-over leaf, so
    // exactly one MAKE label is left.
    assertEquals(List("MAKE att emp OUT emp DATA secret secret1 ACTOR eve att"), labels(folded).filter(_.startsWith("MAKE")))
    succeed(dir, "--overwrite", "--unfoldmake", assetGoal)
    val unfolded = labels(load(dir, "att.xml"))
    // With --unfoldmake, each of emp's own steps appears under a MAKE att emp label.
    assertTrue(unfolded.contains("MAKE att emp MOVE emp LOCATION office office"))
    assertTrue(unfolded.contains("MAKE att emp IN emp DATA secret secret1 LOCATION server server"))
    // alice holds the badge and the password already: she takes neither
    assertFalse(unfolded.exists(label => label.contains("IN emp ITEM badge") || label.contains("IN emp DATA password")))
    // With --singleattacker, only the attacker acts, so no MAKE label can occur.
    succeed(dir, "--overwrite", "--singleattacker", assetGoal)
    assertFalse(labels(load(dir, "att.xml")).exists(_.startsWith("MAKE")))
  }

  @Test def singleChildrenKeepsALoneAlternativeUnderItsRoot(): Unit = {
    val dir = outputDir()
    succeed(dir, "--singleattacker", assetGoal)
    // The lone alternative replaces the goal node as root, and the root shows the id;
    // --singlechildren keeps the goal node above it.
    assertEquals("OBTAIN secret1", (load(dir, "att.xml") \ "node" \ "label").text)
    succeed(dir, "--overwrite", "--singleattacker", "--singlechildren", assetGoal)
    val tree = load(dir, "att.xml")
    assertEquals("OBTAIN secret", (tree \ "node" \ "label").text)
    assertEquals(List("OBTAIN secret1"), children(tree, "OBTAIN secret"))
  }

  @Test def verbosePrintsTheFactsAndQueries(): Unit = {
    val run = succeed(outputDir(), "--verbose", actionGoal)
    // --verbose prints the Datalog facts and the queries it asks on stdout.
    assertTrue(run.out.contains("isLocation('lobby')."), run.out)
    assertTrue(run.out.contains("ApplicableAt Query ?-isPolicy("), run.out)
  }

  @Test def aLocationGoalIsNotSupported(): Unit = {
    // scenario() writes this goal beside a copy of examples/model.xml. The location goal reaches
    // applicableAt, which throws.
    val failed = run("--outputdir", outputDir().getPath, scenario("""<locationGoal attacker="eve"><location>server</location></locationGoal>"""))
    assertEquals(255, failed.status)
    assertEquals("Error: Location goals are not supported (yet)!", failed.err.trim)
  }

  @Test def theAttackerMustBeAnActor(): Unit = {
    val failed = run("--outputdir", outputDir().getPath, scenario("""<assetGoal attacker="nobody"><asset>secret</asset></assetGoal>"""))
    // generate checks every id found for the attacker with isActor before it builds any tree.
    assertEquals("Error: TreeMaker: Attacker nobody is no actor of the model.", failed.err.trim)
  }

  @Test def aPolicyWhoseCredentialCannotBeHadLeavesForce(): Unit = {
    val dir = outputDir()
    // With the edited value, no credential meets p_office, so the policy alternative is impossible
    // and only the forcing leaf remains, without an ENTER office node around it.
    succeed(dir, scenario("""<assetGoal attacker="eve"><asset>secret</asset></assetGoal>""", "<value>1234</value>" -> "<value>9999</value>"))
    val tree = load(dir, "att.xml")
    assertTrue(labels(tree).contains(" FORCE att LOCATION office office"))
    assertFalse(labels(tree).contains("ENTER office"))
    assertFalse(labels(tree).exists(_.contains("ITEM badge")))
  }

  @Test def aDeadEndIsNoPathToTheGoal(): Unit = {
    val dir = outputDir()
    // The edit adds a one-way edge from the lobby into a closet, a dead end; the search still
    // finds its way to the server.
    succeed(dir, scenario("""<assetGoal attacker="eve"><asset>secret</asset></assetGoal>""",
      "<edges>" -> "<edges><edge directed=\"true\"><source>lobby</source><target>closet</target></edge>",
      "<locations>" -> "<locations><location id=\"closet\"/>"))
    assertTrue(labels(load(dir, "att.xml")).contains(" FORCE att LOCATION server server"))
  }

  @Test def filesThatBreakTheSchemaAreRefused(): Unit = {
    val goal = """<assetGoal attacker="eve"><asset>secret</asset></assetGoal>"""
    // An unknown element is rejected by schema validation both in the scenario file and in the
    // model file.
    for (path <- List(scenario(goal + "<bogus/>"), scenario(goal, "<title>" -> "<bogus/><title>"))) {
      val failed = run("--outputdir", outputDir().getPath, path)
      assertEquals(255, failed.status)
      assertTrue(failed.err.startsWith("Error: cvc-complex-type.2.4.a: Invalid content was found starting with element 'bogus'"), failed.err)
    }
  }

  /** Runs the program into `dir` and expects it to succeed. */
  private def succeed(dir: File, args: String*): Run = {
    // The error output becomes the failure message, so a failed run shows why it failed.
    val result = run(List("--outputdir", dir.getPath) ++ args: _*)
    assertEquals(0, result.status, result.err)
    result
  }
}
