/*
 * Base tree node with a refinement operator, a mutable label, a kind and children. It renders
 * recursively as nested XML node elements, with indentation shared through the companion's mutable
 * prefix.
 */
package IxleNo.attacks.attackTrees

import IxleNo.attacks.attackTrees.Node.prefix
import IxleNo.attacks.attackTrees.NodeKind._

abstract class Node(val operator:String, var s:String = null,var kind:NodeKind, var children:Seq[Node] = Seq.empty) {
  def name:String = s; def name_=(newVal:String):Unit = {s = newVal}
  def addChild(n:Node):Unit =  {children:+=n}
  def isRoot:Boolean = kind == Root
  def isAnd:Boolean = kind == And
  def isOr:Boolean = kind == Or
  def isLeaf:Boolean = kind == Leaf

  override def toString:String =
  {
    val start = s"$prefix<node refinement=\"$operator\">\n"
    // Children render with the deeper shared prefix, which is trimmed by two spaces afterwards, so
    // nesting depth sets indentation.
    prefix += "  "
    val middle = s"$prefix<label>$name</label>\n" + children.foldLeft("")((a,c) => a + c.toString)
    prefix = prefix.replaceFirst("  ","")
    val end = s"$prefix</node>\n"
    s"$start$middle$end"
  }
}

object Node {var prefix = "  "}
