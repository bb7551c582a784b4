/*
 * Disjunctive tree node of kind Or, with no children by default.
 */
package IxleNo.attacks.attackTrees

class Or(s:String,children:Seq[Node]) extends Node("disjunctive",s,NodeKind.Or,children) {
  def this(s:String) = this(s,Seq())
}
