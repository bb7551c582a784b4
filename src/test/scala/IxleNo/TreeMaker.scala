package IxleNo

import java.io.File
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.Files
import scala.xml.{Elem, XML}

/**
 * Runs the program as its users do, `java ... IxleNo.Main [options] scenario` in a JVM of its own,
 * and reads what it leaves.
 */
object TreeMaker {

  case class Run(status: Int, out: String, err: String)

  def run(args: String*): Run = {
    val out = File.createTempFile("stdout", ".txt")
    val err = File.createTempFile("stderr", ".txt")
    val java = System.getProperty("java.home") + "/bin/java"
    val command = List(java, "-cp", System.getProperty("java.class.path"), "IxleNo.Main") ++ args
    val status = new ProcessBuilder(command: _*).redirectOutput(out).redirectError(err).start().waitFor()
    Run(status, read(out), read(err))
  }

  def read(file: File): String = new String(Files.readAllBytes(file.toPath), UTF_8)

  def outputDir(): File = Files.createTempDirectory("trees").toFile

  /** A scenario of `goal` in a fresh folder, beside a copy of the example model with `edits` made. */
  def scenario(goal: String, edits: (String, String)*): String = {
    val dir = Files.createTempDirectory("scenario")
    val model = edits.foldLeft(read(new File("examples/model.xml"))) { case (text, (from, to)) => text.replace(from, to) }
    Files.write(dir.resolve("model.xml"), model.getBytes(UTF_8))
    Files.write(dir.resolve("scenario.xml"), s"<scenario><model>model.xml</model>$goal</scenario>".getBytes(UTF_8))
    dir.resolve("scenario.xml").toString
  }

  def load(dir: File, name: String): Elem = XML.loadFile(new File(dir, name))

  def labels(tree: Elem): Seq[String] = (tree \\ "label").map(_.text)

  /** The labels of the children of the `nth` node labelled `label`. */
  def children(tree: Elem, label: String, nth: Int = 0): Seq[String] =
    (tree \\ "node").filter(n => (n \ "label").text == label).drop(nth).take(1).flatMap(n => (n \ "node" \ "label").map(_.text))
}
