/*
 * Node of kind Empty whose string rendering is empty, so it prints nothing.
 */
package IxleNo.attacks.attackTrees

class Empty extends Node("empty","empty",NodeKind.Empty,Seq()) {
  override def toString:String = ""
}
