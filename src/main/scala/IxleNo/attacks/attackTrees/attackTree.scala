package IxleNo.attacks.attackTrees

import java.io._

/**
  *  Class modelling attack trees.Attack trees are represented by root nodes.
  *
  * @param _label  label to give to the attack tree
  */
import IxleNo.attacks.{Attacker, AttackerState, State}
import IxleNo.scenario.Scenario
/**
 * The label defaults to null, so a tree built without arguments has an OR root whose label is
 * null.
 */
class attackTree (var _label: String = null) {
  
  /**
    * root node of the attack tree. It is initialised as an OR node with label `_label`.
    */
  var _root: Node = new Or(_label)
  
  /**
    * Construct an attack tree starting from the root node `n`
    *
    * @param n          root node of the attack tree
    */
  def this(n: Node) = {
    // An auxiliary constructor must call the primary one first; the OR root built there is
    // replaced by `n` on the next line.
    this(n.name)
    _root = n
  }

  /**
    * Extend the attack tree by adding the attack tree `t` as a child of a new AND node
    * which becomes the root of `this`.
    *
    * @param t          attack tree to join under an AND node
    * @param _label     label to give to the new AND node
    */
  def joinand(t: attackTree, _label: String): Unit = {
    // The current root becomes the first child of the new AND node and `t`'s root the second.
    val n = new And(_label)
    n addChild this._root
    n addChild t._root
    this._root = n
  }

  /**
    * Extend the attack tree by adding the attack trees in `ts` as children of a new OR node
    * which becomes the root of `this`.
    *
    * @param ts         attack trees to join under an OR node
    * @param label      label to give to the new OR node
    */
  def joinor(ts: Iterable[attackTree], label: String): Unit = {
    // Children of the new OR node come in the iteration order of `ts`, with the current root added
    // last.
    val n = new Or(label)
    ts map (t => {
      n addChild t._root
    })
    n addChild this._root
    this._root = n
  }

  /**
   * The root node's own serialisation supplies the nested XML; `idsOnly` is written as the literal
   * text true or false.
   */
  def toString(scenario:Scenario ): String =  s"""<?xml version="1.0" encoding="UTF-8"?>
<adtree profit="${scenario.goal.profit}" id="${scenario.model.id}"  idsonly="${if (scenario.idsOnly) "true" else "false"}" >
${_root.toString}</adtree>
"""

  /**
    * Create the xml serialisation of the attack tree `this` and write it into file.
    *
    * @param fileName   name of the file containing the attack tree
    * @param extension  extension appended to the file name
    */
  def write(fileName: String, extension: String , scenario: Scenario): Unit =
    // The two names are joined with an underscore, e.g. ("tree", "or") becomes "tree_or", then
    // "tree_or.xml" once written.
    write(fileName +"_"+ extension , scenario)

  /**
    * Create the xml serialisation of the attack tree `this` and write it into file.
    * @param fileName   name of the file containing the attack tree
    */
  def write(fileName: String , scenario: Scenario): Unit = {
    // `pwdATs` is joined to the name with no separator, so it has to end with one itself; ".xml"
    // is appended only when the name lacks it.
    val outputFilename = scenario.pwdATs + fileName + (if ( fileName.endsWith(".xml")) "" else ".xml")
    val outputFile = new File(outputFilename)
    // Both checks run before the PrintWriter is opened, because opening it truncates an existing
    // file.
    if (outputFile.exists && ! scenario.overwriteATs)
      throw new Error("TreeMaker: Attack tree file" + outputFile.getPath + " exists. Invoke with --overwrite.")
    if (outputFile.exists && ! outputFile.canWrite)
      throw new Error("TreeMaker: Attack tree file " + outputFile.getPath + " exists and is not writeable.")

    val writer = new PrintWriter(outputFile)
    writer.write(this.toString(scenario))
    writer.close()
  }

}
/** Companion object for the class attackTree.
  */
object attackTree {

  /** Create an attack tree consisting of a single leaf.
    *
    * @param _label label to be given to the single node of the attack tree
    * @return a single leaf node with label `_label`.
    */
  def newLeaf(_label: String): Leaf =  new Leaf(_label)

  /** Create an attack tree consisting of an OR node and a sequence of children.
    *
    * @param _label label to be given to the root node of the attack tree
    * @param ts   sequence of children of the root node. Empty by default.
    * @return the attack tree consisting of an OR node with label `_label` and children `ts`.
    */
  def newOr(_label: String, ts: Seq[attackTree] = Seq()): attackTree = {
    // Children keep the order of `ts`; an empty `ts` gives an OR node with no children.
    val n = new Or(_label)
    ts map (t => {
      n addChild t._root
    })
    new attackTree(n)
  }

  /** Create an attack tree consisting of an AND node and a sequence of children.
    *
    * @param _label label to be given to the root node of the attack tree
    * @param ts   sequence of children of the root node. Empty by default.
    * @return the attack tree consisting of an AND node with label `_label` and children `ts`.
    */
  def newAnd(_label: String, ts: Seq[attackTree] = Seq()): attackTree = {
    val n = new And(_label)
    ts map (t => {n addChild t._root})
    new attackTree(n)
  }

  /**
    * Combine a number of attack trees with conjunction.
    *
    * @param scenario   scenario deciding whether nodes with single children are allowed
    * @param attacker   attacker kept in the accumulated result
    * @param elements   collection of triples consisting of: an attacker, an attacker state and intermediate attack trees.
    * @param label       label that should be affixed to the attack tree returned by the method,
    *                   if the number of collected trees is greater than one.
    * @return the attack tree for the attack under conjunction.
    */
  def combineAnd(scenario: Scenario, attacker: Attacker, elements: Iterable[(Attacker, State, List[Node])], label: String ): List[Node] = {
    // Only the tree lists matter here: each element's attacker and state are ignored, and the
    // trees are concatenated in the elements' iteration order.
    val (_, _, pathsATS) =
    // 1st arg as the initial value for foldLeft
      ((attacker, new State(), Nil: List[Node]) /:
        // the successive (right) arguments for foldLeft -- from: Iterable[(Attacker, State, List[Node])]
        elements) {
        // the fun part of foldLeft
        case ((attacker, state, trees), (_, _, eltrees)) =>
          // note that we drop the attacker and the state of each element!
          (attacker, state, trees ::: eltrees)
      }
    // With no trees at all, Nil is returned rather than an AND node without children.
    if (pathsATS == Nil) pathsATS
    else pathsATS match {
      // Return the single tree as it is, unless nodes with single children are allowed.
      case List(at) if !scenario.allowSingleChildren => List(at)
      // This case is reached with two or more trees, or with one tree when single children are
      // allowed, in which case the AND node has a single child.
      case _ => { // a single tree, whose root is an AND node
        List(new And(label, pathsATS))
      }
    }
  }

  /**
    * Combine a number of partial results aimed towards the attack tree generation using OR.

    * @param label       label that should be affixed to new nodes in the attack tree,
    *                   if the number of pairs is greater than one.
    * @param pairs   pairs each consisting of: an intermediate attacker state and an optional intermediate attack tree.
    * @return the new attacker state and partially generated attack tree under disjunction.
    */
def combineOr(label: String, pairs: List[(AttackerState, Option[Node])]): (AttackerState, Option[Node]) = {
  val (states, trees) = pairs.unzip
  // The lists come from one unzip and so have equal length; a single pair therefore takes the
  // early return of the three-argument method.
  combineOr(label, states, trees)
}

  /**
    * Combine a number of partial results aimed towards the attack tree generation using OR.
    *
    * @param label       label that should be affixed to new nodes in the attack tree,
    *                   if the number of children of `node` is greater than one.
    * @param states Sequence of intermediate attacker states before combination under OR.
    * @param nodes  Sequence of intermediate attack trees before combination under OR.
    * @return the new attacker state and partially generated attack tree resulting from combining the input (`states`, `nodes`).
    */
  def combineOr(label: String,
                states: List[AttackerState],
                nodes: List[Option[Node]]
               ): (AttackerState, Option[Node]) = {
    // Return a single tree, irrespective of whether single children are allowed.
    if (states.length == 1 && nodes.length == 1) (states.head, nodes.head)
    else {
      // The created SockEngs must have "possessed" by the attacker system in all the PlayBooks (intersection)
      val socengids: Set[String] = if (states.isEmpty) Set() else (states.head.socengids /: states) ((s, x) => s.intersect(x.socengids))
      // The created SockEngs must have been "accessed" by the attacker system in all the PlayBooks (interesection)
      val reachedlocations: Set[String] = if (states.isEmpty) Set() else (states.head.reachedLocations /: states) ((s, x) => s.intersect(x.reachedLocations))
      // The collected assets must have been "obtained" by the attacker system in all the PlayBooks (interesection)
      val obtainedAssets: Set[String] = if (states.isEmpty) Set() else (states.head.obtainedAssets /: states) ((s, x) => s.intersect(x.obtainedAssets))
      // The collected assets must have been "possessed" by the attacker system in all the PlayBooks (interesection)
      val ownedAssets: Set[String] = if (states.isEmpty) Set() else (states.head.ownedAssets /: states) ((s, x) => s.intersect(x.ownedAssets))
      // The state is built from every input state, including those whose node is None.
      val newState = new AttackerState(socengids, reachedlocations, obtainedAssets, ownedAssets)
      // Absent trees are dropped; if none remain, the result carries no node but still carries the
      // combined state.
      val realNodes: List[Option[Node]] = nodes.filter(o => o.isDefined)
      // Parentheses and commas in the label become spaces, e.g. "a(b,c)" becomes "a b c ".
      val newNode = if (realNodes.size >= 1) Some(new Or(label.replaceAll("[(),]", " "), (realNodes map {
        case Some(y) => y
        // The filter above leaves only Some values, so this case never matches.
        case _ => throw new Error("this point should not be reachable")
      }) )) else None
      (newState, newNode)
    }
  }

  /**
    * Combine a number of partial results aimed towards the attack tree generation using AND.
    *
    * @param label       label that should be affixed to new nodes in the attack tree,
    *                   if the number of pairs is greater than one.
    * @param pairs   pairs each consisting of: an intermediate attacker state and an optional intermediate attack tree.
    * @return the new attacker state and partially generated attack tree under conjunction.
    */
def combineAnd(label: String, pairs: List[(AttackerState, Option[Node])]): (AttackerState, Option[Node]) = {
  val (states, trees) = pairs.unzip
  // The lists come from one unzip and so have equal length; a single pair therefore takes the
  // early return of the three-argument method.
  combineAnd(label, states, trees)
}

  /**
    * Combine a number of partial results aimed towards the attack tree generation using AND.
    *
    * @param label       label that should be affixed to new nodes in the attack tree,
    *                   if the number of children of `node` is greater than one.
    * @param states Sequence of intermediate attacker states before combination under AND.
    * @param nodes  Sequence of intermediate attack trees before combination under AND.
    * @return the new attacker state and partially generated attack tree resulting from combining the input (`states`, `nodes`).
    */
  def combineAnd(label: String,
                 states: List[AttackerState],
                 nodes: List[Option[Node]]
                ): (AttackerState, Option[Node]) = {
    // Return a single tree, irrespective of whether single children are allowed.
    if (states.length == 1 && nodes.length == 1) (states.head, nodes.head)
    else {
      // The created SockEngs are the union of all such SockEngs across all the PlayBooks
      val socengids: Set[String] = if (states.isEmpty) Set() else (states.head.socengids /: states) ((s, x) => s.union(x.socengids))
      // The accessed locations are the union of all such locations across all the PlayBooks
      val reachedlocations: Set[String] = if (states.isEmpty) Set() else (states.head.reachedLocations /: states) ((s, x) => s.union(x.reachedLocations))
      // The collected assets must have been "obtained" by the attacker system in any PlayBooks (union)
      val obtainedAssets: Set[String] = if (states.isEmpty) Set() else (states.head.obtainedAssets /: states) ((s, x) => s.union(x.obtainedAssets))
      // The collected assets must have been "possessed" by the attacker system in any PlayBooks (union)
      val ownedAssets: Set[String] = if (states.isEmpty) Set() else (states.head.ownedAssets /: states) ((s, x) => s.union(x.ownedAssets))
      // Under AND, every set is the union over all input states; an empty state list gives empty
      // sets.
      val newState = new AttackerState(socengids, reachedlocations, obtainedAssets, ownedAssets)
      // Absent trees are dropped; if none remain, the result carries no node but still carries the
      // combined state.
      val realNodes: List[Option[Node]] = nodes.filter(o => o.isDefined)
      // Parentheses and commas in the label become spaces, e.g. "a(b,c)" becomes "a b c ".
      val newNode = if (realNodes.size >= 1) Some(new And(label.replaceAll("[(),]", " "), (realNodes map {
        case Some(y) => y
        // The filter above leaves only Some values, so this case never matches.
        case _ => throw new Error("this point should not be reachable")
      }) )) else None
      (newState, newNode)
    }
  }

/**
  * Combine a number of attack trees with disjunction.
  *
  * @param scenario   scenario deciding whether nodes with single children are allowed
  * @param attacker   attacker kept in the accumulated result
  * @param elements   collection of triples consisting of: an attacker, an attacker state and intermediate attack trees.
  * @param label       label that should be affixed to the attack tree returned by the method,
  *                   if the number of collected trees is greater than one.
  * @return the attack tree for the attack under disjunction.
  */
  def combineOr(  scenario: Scenario, attacker: Attacker, elements: Iterable[(Attacker, State, List[Node])], label: String): List[Node] = {
    // Only the tree lists matter here: each element's attacker and state are ignored, and the
    // trees are concatenated in the elements' iteration order.
    val (_, _, pathsATS) =
      // 1st arg as the initial value for foldLeft
      ((attacker, new State(), Nil: List[Node]) /:
        // the successive (right) arguments for foldLeft -- from: Iterable[(Attacker, State, List[Node])]
        elements) {
        // the fun part of foldLeft
        case ((attacker, state, trees), (_, _, eltrees)) =>
          // note that we drop the attacker and the state of each element!
          (attacker, state, trees ::: eltrees)
      }
    // With no trees at all, Nil is returned rather than an OR node without children.
    if (pathsATS == Nil) pathsATS
    else pathsATS match {
      // Return the single tree as it is, unless nodes with single children are allowed.
      case List(at) if ! scenario.allowSingleChildren  => List(at)
      // This case is reached with two or more trees, or with one tree when single children are
      // allowed, in which case the OR node has a single child.
      case _ => { // a single tree, whose root is an OR node
        List(new Or(label, pathsATS))
      }
    }
  }



}
