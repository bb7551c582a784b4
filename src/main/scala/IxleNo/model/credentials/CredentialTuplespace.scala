package IxleNo.model.credentials

import IxleNo.model.components.Asset
import IxleNo.model.components.AssetItem
import IxleNo.model.components.AssetData

/**
 * Credential tuple space.
 * Like the tuple space of the component model, but where data is always about a name and a value that can be concrete or variable
 */
class CredentialTuplespace {

  private var _items = new CredentialDataMap[CredentialItem]()
  def add(elem: CredentialAsset) = elem match {
    case i: CredentialItem => addItem(i)
    case d: CredentialData => addData(d)
    // Other types are reported on stderr and ignored instead of raising an error.
    case _ => System.err.println("Unknow type " + elem.getClass.getName)

  }
  def items = _items
  def addItem(item: CredentialItem) = _items.add(item)
  def addEmptyItem(name: String) = _items.add(new CredentialItem(name))

  private var _data = new CredentialDataMap[CredentialData]()
  def data = _data
  def addData(data: CredentialData) = _data.add(data)

  /**
   * Check if a CredentialItem has all the sub items contained in another AssetItem
   */
  def itemHas(a: CredentialItem, b: AssetItem): Boolean = {
    // Sizes count distinct names, not elements, so same-named entries can make two spaces match
    // with different element counts.
    a.tupleSpace.items.size == b.tupleSpace.items.size && b.tupleSpace.items.values.foldLeft(true) { (r, i) => r && a.tupleSpace.has(i) } &&
      a.tupleSpace.data.size == b.tupleSpace.data.size && b.tupleSpace.data.values.foldLeft(true) { (r, i) => r && a.tupleSpace.has(i) }
  }

  /**
   *  Check if a credential item/data includes that passed as a parameter.
   */
  def has(a: Asset): Boolean = a match {
    // Every credential item sharing the name must match, not just one of them.
    case i: AssetItem => items.contains(i.name) && items.get(i.name).foldLeft(true) { (b, ci) => b && itemHas(ci, i) }
    case d: AssetData => data.contains(d.name) && data.get(d.name).exists {
                           case v: CredentialVal => v.value == d.value
                           case _ => false
                         }
  }

}
