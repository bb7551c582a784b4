/*
 * Childless node of kind Leaf, rendered with the disjunctive refinement attribute.
 */
package IxleNo.attacks.attackTrees

class Leaf(s:String) extends Node("disjunctive",s,NodeKind.Leaf)
