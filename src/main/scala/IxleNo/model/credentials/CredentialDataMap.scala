package IxleNo.model.credentials

import collection.immutable.HashMap

/**
 * Map used to store credentials items or data.
 * Data can have the same name because they can have different values
 */
class CredentialDataMap[T <: CredentialArtefact] {
  /**
   * Each name maps to every element added under it, in insertion order.
   */
  private var _elems = HashMap.empty[String, Seq[T]]
  
  def addSet(xs: Seq[T]) = xs.map(add)
  
  def add(x: T) = {
	  if (_elems.contains(x.name)) {
	    _elems = _elems + (x.name -> (_elems(x.name) :+ x))
	  } else {
	    _elems = _elems + (x.name -> List(x))
	  }
  }
  
  /**
   * Throws for an unknown name, so check contains first.
   */
  def get(n: String) = _elems(n)
  def contains(n: String) = _elems.contains(n)
  def values : Iterable[T] = _elems.values.flatten 
  /**
   * Counts distinct names, not stored elements.
   */
  def size = _elems.size
  
  def elems = _elems
}
