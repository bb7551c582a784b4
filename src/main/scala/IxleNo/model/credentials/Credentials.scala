/*
 * Keeps a credential set in four CredentialDataMap stores, one each for locations, items, data and
 * predicates. The add method sorts each artefact into its store by runtime type. The has method
 * asks whether an Asset is covered by those stores, and instantiate turns a variable into a value
 * taken from a substitution.
 */
package IxleNo.model.credentials

import IxleNo.model.components.{AssetData, AssetItem, Asset}

class Credentials {
    private var _locs = new CredentialDataMap[CredentialLocation]
    private var _items = new CredentialDataMap[CredentialItem]
    private var _data  = new CredentialDataMap[CredentialData]
    private var _predicates = new CredentialDataMap[CredentialPredicate]

    def this(_locargs: Iterable[CredentialLocation], _itemargs: Iterable[CredentialItem],
             _dataargs: Iterable[CredentialData], _predargs: Iterable[CredentialPredicate]) = {
        this ()
        // The map results are discarded, so these calls run only for the add side effect, filling
        // locations, items, data and predicates in that order.
        _locargs.map( a => add(a))
        _itemargs.map( a => add(a))
        _dataargs.map( a => add(a) )
        _predargs.map ( a => add(a) )
    }

    def add(elem: CredentialArtefact) : Unit = elem match {
      case l: CredentialLocation => addLoc(l)
      case i: CredentialItem => addItem(i)
      case d: CredentialData => addData(d)
      case p: CredentialPredicate => addPredicate(p)
      // An artefact of any other subtype is reported on stderr and skipped rather than thrown.
      case x => System.err.println("Unknow type " + x.getClass.getName())
    }

    // replaces a CredentialVar by a CredentialVal holding the value from the substitution
    def instantiate(elem: CredentialArtefact, substitution: Map[String,String]) = elem match {
      case l: CredentialLocation => l
      case i: CredentialItem => i
      case v: CredentialVal => v
      // Map apply throws NoSuchElementException when the substitution has no entry for the
      // variable's name.
      case v: CredentialVar => new CredentialVal(v.name, substitution(v.name))
      case p: CredentialPredicate => p
      case x => System.err.println("Unknow type " + x.getClass.getName)
    }

    def itemHas(a: CredentialItem, b: AssetItem) : Boolean = // checks that a has all items of b
      // Comparing sizes before checking containment rejects an item with extra entries, e.g. a
      // holding {x, y} against b holding {x}. Both items and data are probed through
      // a.tupleSpace.has.
      a.tupleSpace.items.size == b.tupleSpace.items.size &&
      b.tupleSpace.items.values.foldLeft[Boolean](true)( (r,i) => r && a.tupleSpace.has(i)) &&
      a.tupleSpace.data.size == b.tupleSpace.data.size &&
      b.tupleSpace.data.values.foldLeft[Boolean](true)( (r,i) => r && a.tupleSpace.has(i))

    def has(a: Asset) : Boolean = a match {
      case a:AssetItem => items.contains(a.name) &&
                          items.get(a.name).foldLeft[Boolean](true)( (b, i) => b && itemHas(i, a))
      // Only a CredentialVal with an equal value matches, so an uninstantiated CredentialVar never
      // covers an AssetData.
      case a:AssetData => data.contains(a.name) && data.get(a.name).exists {
                            case v: CredentialVal => v.value == a.value
                            case _ => false
                          }
    }

    def locs = _locs
    def addLoc(loc : CredentialLocation) = _locs.add(loc)

    def items = _items
    def addItem(item : CredentialItem) = _items.add(item)
    def addEmptyItem(name : String) = _items.add(new CredentialItem(name))

    def data = _data
    def addData(data : CredentialData) = _data.add(data)

    def predicates = _predicates
    def addPredicate(pred : CredentialPredicate) = _predicates.add(pred)
    def addPredicate(name: String, _args: Seq[CredentialData]) = _predicates.add(new CredentialPredicate(name, _args))

    override def toString() =
    "  locs  " + _locs.values.foldLeft[String]("")( (s,l) => s + " " + l.toString) + "\n" +
    "  data  " + _data.values.foldLeft[String]("")( (s,d) => s + " " + d.toString) + "\n" +
    "  items " + _items.values.foldLeft[String]("")( (s,i) => s + " " + i.toString) + "\n" +
    "  preds " + _predicates.values.foldLeft[String]("")( (s,p) => s + " " + p.toString) + "\n"
}
