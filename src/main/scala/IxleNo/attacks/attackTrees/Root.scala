/*
 * Root-kind node with an empty operator; its toString always yields an empty string.
 */
package IxleNo.attacks.attackTrees

class Root(s:String) extends Node("",s,NodeKind.Root) {
  override def toString:String = ""
}
