package IxleNo.attacks

import IxleNo.attacks.attackTrees._
import IxleNo.scenario._

/**
 * Derives the attack trees of a scenario's goal, one for each attacker, and writes them.
 */
object attackGenerator {

  /**
   * A sub-goal's outcome: None when it is impossible, Some((state, None)) when it is already done,
   * and Some((state, Some(node))) with the steps that achieve it otherwise.
   */
  type Result = Option[(AttackerState, Option[Node])]

  def generate(scenario: Scenario): Unit = {
    val model = scenario.model
    val attackers = model.getIds4Name(scenario.goal.attackerVar).map { id =>
      if (!model.isActor(id)) throw new Error("TreeMaker: Attacker " + id + " is no actor of the model.")
      new Attacker(id)
    }
    val trees = attackers.map { attacker =>
      scenario.attacker = attacker.getId
      val tree = attackTreeOf(scenario, attacker)
      if (scenario.individualATs) tree.write(scenario.prefix + NodeLabel.nameorid(scenario, attacker), scenario)
      tree
    }
    if (scenario.combinedATs)
      attackTree.newOr(goalLabel(scenario), trees).write(scenario.prefix + "combined", scenario)
  }

  /**
   * The OR of the alternatives of every acting actor: the attacker alone with --singleattacker,
   * else also every other actor, whom the attacker makes act (social engineering).
   */
  private def attackTreeOf(scenario: Scenario, attacker: Attacker): attackTree = {
    val actors =
      if (scenario.singleAttacker) List(attacker)
      else attacker :: scenario.model.actors.keys.toList.sorted.filter(_ != attacker.getId).map(new Attacker(_))
    val elements = actors.flatMap { actor =>
      alternatives(scenario, attacker, actor).collect {
        case Some((state, Some(node))) => (actor, new State(state), List(node))
      }
    }
    new attackTree(attackTree.combineOr(scenario, attacker, elements, goalLabel(scenario)).headOption.getOrElse(new Empty))
  }

  private def goalLabel(scenario: Scenario): String = scenario.goal match {
    case goal: ActionGoal => "PERFORM " + goal.actions.head
    case goal: AssetGoal => "OBTAIN " + goal.asset
  }

  /**
   * Where an actor starts: the locations where it stands and the items and data it holds.
   */
  private def initialState(scenario: Scenario, attacker: Attacker, actor: Attacker): AttackerState = {
    val tupleSpace = scenario.model.actors(actor.getId).tupleSpace
    new AttackerState(
      _socengids = if (actor.getId == attacker.getId) Set.empty[String] else Set(actor.getId),
      _reachedlocations = scenario.knowledgeBase.getLocationsHull(scenario, Set(actor.getId)),
      _ownedAssets = (tupleSpace.items.values.map(_.id) ++ tupleSpace.data.values.map(_.id)).toSet)
  }

  /**
   * The ways in which `actor` achieves the scenario's goal. The ids in `pursued` are those whose
   * sub-goals are being worked out, so a sub-goal that needs itself is impossible.
   */
  private def alternatives(scenario: Scenario, attacker: Attacker, actor: Attacker): List[Result] = {
    val model = scenario.model
    val kb = scenario.knowledgeBase
    val start = initialState(scenario, attacker, actor)

    def reach(location: String, pursued: Set[String])(state: AttackerState): Result =
      if (state.reachedLocations contains location) Some((state, None))
      else if (pursued contains location) None
      else any("REACH " + location, for {
        from <- state.reachedLocations.toList.sorted
        path <- model.findPath(from, location) if path.tail.forall(!state.reachedLocations.contains(_))
      } yield all("REACH " + location, state)(path.tail.map(step => enter(step, pursued + location) _): _*))

    def enter(location: String, pursued: Set[String])(state: AttackerState): Result = {
      val target = model.location(location)
      val entered = new AttackerState(state.socengids, state.reachedLocations + location, state.obtainedAssets, state.ownedAssets)
      val move = Some((entered, Some(new Leaf(NodeLabel.label_move(scenario, actor, target)))))
      kb.getPoliciesAtEnablingMove(target) match {
        case Nil => move
        case policies => any("ENTER " + location,
          Some((entered, Some(new Leaf(NodeLabel.label_force(scenario, actor, target))))) ::
            policies.sorted.map(policy => all("ENTER " + location, state)(satisfy(policy, pursued + location), _ => move)))
      }
    }

    def satisfy(policy: String, pursued: Set[String])(state: AttackerState): Result = {
      val (variables, substitutions) = kb.resolvePolicy(model.policies(policy))
      if (variables.isEmpty) Some((state, None))
      else any("SATISFY " + policy, substitutions.map(substitution =>
        all("SATISFY " + policy, state)(variables.map(variable => obtain(substitution(variable), pursued) _): _*)))
    }

    def obtain(id: String, pursued: Set[String])(state: AttackerState): Result =
      if (state.has(id)) Some((state, None))
      else if ((pursued contains id) || (scenario.kbServerSet && !scenario.isPersistant(id :: model.locatedAt(id)))) None
      else {
        val asset = model.artefacts(id)
        val label = "OBTAIN " + NodeLabel.nameorid(scenario, asset)
        any(label, kb.getLocationsHull(scenario, Set(id)).toList.sorted.map { location =>
          val target = model.location(location)
          all(label, state)(
            reach(location, pursued + id),
            s => kb.getPoliciesAtEnablingIn(target) match {
              case Nil => Some((s, None))
              case policies => any("ACCESS " + location, policies.sorted.map(policy => satisfy(policy, pursued + id)(s)))
            },
            s => Some((s.add(asset), Some(new Leaf(NodeLabel.label_in(scenario, actor, asset, target))))))
        })
      }

    // Another actor's alternative is folded into its last leaf, unless --unfoldmake keeps its steps.
    def fold(steps: Result, last: Node): Result =
      if (actor.getId != attacker.getId && !scenario.unfoldMakeNodes) steps.map { case (state, _) => (state, Some(last)) }
      else steps

    scenario.goal match {
      case goal: ActionGoal =>
        val requiredNames = (goal.credentials.items.values.map(_.name) ++ goal.credentials.data.values.map(_.name) ++
          goal.credentials.predicates.values.map(_.name)).toSet
        val (policyVar, locationVar, substitutions) = kb.applicableAt(goal, requiredNames)
        for {
          substitution <- substitutions
          location <- kb.getLocationsHull(scenario, Set(substitution(locationVar))).toList.sorted
        } yield {
          val policy = substitution(policyVar)
          val fulfill = new Leaf(NodeLabel.label_fulfill(scenario, actor, policy))
          fold(all("FULFILL " + policy, start)(reach(location, Set.empty), satisfy(policy, Set.empty), s => Some((s, Some(fulfill)))), fulfill)
        }
      case goal: AssetGoal =>
        kb.getIds(goal.asset).map { id =>
          if (actor.getId == attacker.getId) obtain(id, Set.empty)(start)
          else {
            val asset = model.artefacts(id)
            val out = new Leaf(NodeLabel.label_out(scenario, actor, asset, model.actors(attacker.getId)))
            fold(all("HAND OVER " + NodeLabel.nameorid(scenario, asset), start)(obtain(id, Set.empty), s => Some((s, Some(out)))), out)
          }
        }
      case goal =>
        // applicableAt throws for a location goal: they are not supported (yet)
        kb.applicableAt(goal, Set.empty)
        Nil
    }
  }

  /**
   * The AND of parts, each started from the state that the parts before it leave: impossible
   * when a part is, and parts that are already done are left out.
   */
  private def all(label: String, state: AttackerState)(parts: (AttackerState => Result)*): Result =
    parts.foldLeft(Option((state, List.empty[(AttackerState, Option[Node])]))) {
      case (Some((current, steps)), part) => part(current).map {
        case (next, node) => (current.mergeWithState(next), if (node.isDefined) steps :+ ((next, node)) else steps)
      }
      case (None, _) => None
    }.map { case (current, steps) => (current, if (steps.isEmpty) None else attackTree.combineAnd(label, steps)._2) }

  /**
   * The OR of alternatives: impossible when all are, done when one is.
   */
  private def any(label: String, alternatives: List[Result]): Result = alternatives.flatten match {
    case Nil => None
    case possible => possible.find(_._2.isEmpty).orElse(Some(attackTree.combineOr(label, possible)))
  }
}
