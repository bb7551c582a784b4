package IxleNo.model.components

 /** An Asset represents an asset that is used in a model. It
  *  can be any physical or informational asset that may be contained in
  * a threat scenario
  */
abstract class Asset(override val name: String, override val id: String) extends Artefact(name, id)

/**
 * Unlike AssetData, which holds a single string, this holds a sequence of values.
 */
case class AssetInfo(override val name: String, override val id: String,
                                value: Seq[String]) extends Asset(name, id)

case class AssetData(override val name: String, override val id: String,
                     value: String) extends Asset(name, id)
/**
 * A Location uses its id as its name too, so collections keyed by name file it under its id.
 */
case class Location(override val id: String)
  extends Asset(id,id)

case class AssetItem(override val name: String,
                     override val id: String)
  extends Asset(name, id)
