/*
 * Sorts artefacts by runtime type into five name-keyed maps, one per kind, which callers read
 * through the accessors; add dispatches on the type and reports any other kind on standard error
 * without storing it.
 */
package IxleNo.model.components

class AssetTuplespace {
  private var _actors = new AssetDataMap[Actor]
  private var _items = new AssetDataMap[AssetItem]
  private var _data = new AssetDataMap[AssetData]
  private var _info = new AssetDataMap[AssetInfo]
  private var _locations = new AssetDataMap[Location]

  def add(elem: Artefact): Unit = {
    elem match {
      case a: AssetItem => addItem(a)
      case a: AssetData => addData(a)
      case a: AssetInfo => addInfo(a)
      case a: Actor => addActor(a)
      case a: Location => addLocation(a)
      case _ => System.err.println("Unknow type " + elem.getClass.getName)
    }
  }

  /**
   * Returns the live map itself, so artefacts added through it show up here too.
   */
  def actors = _actors
  def addActor(actor: Actor): Unit = {
    _actors.add(actor)
  }

  def items = _items
  def addItem(item: AssetItem): Unit = _items.add(item)
  def addEmptyItem(name: String, id: String): Unit = _items.add(AssetItem(name, id))

  def data = _data
  def addData(data: AssetData): Unit = _data.add(data)

  def info = _info
  def addInfo(info: AssetInfo): Unit = _info.add(info)

  def locations = _locations
  def addLocation(loc: Location): Unit = _locations.add(loc)

}
