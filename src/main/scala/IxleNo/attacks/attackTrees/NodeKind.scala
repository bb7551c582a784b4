/*
 * Enumerates the kinds used to tag and test tree nodes.
 */
package IxleNo.attacks.attackTrees

object NodeKind extends Enumeration { type NodeKind = Value; val Or, And, Leaf, Root, Empty = Value }
