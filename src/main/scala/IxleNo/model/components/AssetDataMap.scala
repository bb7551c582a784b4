/*
 * Groups artefacts by their name, keeping every artefact that shares a name in one set; an absent
 * name yields an empty set.
 */
package IxleNo.model.components

class AssetDataMap[T <: Artefact]() {
  private var _elems = collection.immutable.HashMap.empty[String, Set[T]]

  def addSet(xs: Set[T]): Set[Unit] = {
    xs.map(add)
  }

  def add(x: T): Unit = {
    if (_elems.contains(x.name)) {
      // Set addition drops an artefact equal to one already stored under that name.
      _elems = _elems+(x.name -> (_elems(x.name) + x))
    }
    else _elems = _elems + (x.name -> Set(x))
  }

  def get(n: String): Set[T] = {
    if (_elems.contains(n))
      _elems(n)
    else
      Set.empty
  }

  def contains(n: String): Boolean = _elems.contains(n)
  def values: Iterable[T] = _elems.values.flatten
  def size: Int = _elems.size
}
