/*
 * Conjunctive tree node of kind And, with no children by default.
 */
package IxleNo.attacks.attackTrees

class And(s:String,children:Seq[Node]) extends Node("conjunctive",s,NodeKind.And,children) {
  def this(s:String) = this(s,Seq())
}
