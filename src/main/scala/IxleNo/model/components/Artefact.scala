package IxleNo.model.components

import scala.collection.immutable.HashSet

abstract class Artefact(val name: String, val id: String) {

    /** Asset tuplespace. Each artefact has one. */
  private var _tupleSpace  = new AssetTuplespace()
  def tupleSpace: AssetTuplespace = _tupleSpace

  /** Policies attached to this artefact */
  private var _pol: HashSet[Policy] = HashSet.empty[Policy]
  def policies: HashSet[Policy] = _pol

  /** Add policy to artefact. */
  def addPolicy(policy: Policy): Unit = {
    // Replacing the immutable set leaves sets returned earlier by policies unchanged; an equal
    // policy is not added twice.
    _pol = _pol + policy
  }

  /** Add multiple policies to artefact */
  def addPolicies(policies: Set[Policy]): Unit ={
    _pol = _pol ++ policies
  }
}

case class Actor(override val name: String, override val id: String) extends Artefact(name, id)

/**
 * The name doubles as the id, so predicates sharing a name share an id.
 */
case class Predicate(_name: String,_arity: Int,_arguments: List[String]) extends Artefact(_name, _name){
    /** Arguments of the predicate */
    def arguments = _arguments

    /** Arity of the predicate */
    def arity = _arity
}
