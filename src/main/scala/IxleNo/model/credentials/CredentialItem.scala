/*
 * Credential item that holds nested items and data in its own tuple space and turns that tree into
 * a list of query atoms. The public handleItem takes the next temporary variable from
 * knowledgeBase for the item and adds its hasName atom. The private overload then walks sub-items
 * and then data. Each child gets its own temporary variable, a contains atom linking it to the
 * parent, and then the atoms the child produces.
 */
package IxleNo.model.credentials

import IxleNo.model.knowledgeBase

/**
 * Credential item: it contains data or other items inside it
 */
class CredentialItem(override val name: String) extends CredentialAsset(name) {

  /**
   * The primary constructor runs first, so the tuple space already exists when each argument is
   * routed into it.
   */
  def this(name: String, args: Seq[CredentialAsset]) = {
    this(name)
    args.map(add)
  }

  def add(arg : CredentialAsset) = arg match {
    case i : CredentialItem => tupleSpace.addItem(i) 
    case d : CredentialData => tupleSpace.addData(d)
  }
  
  private var _tupleSpace = new CredentialTuplespace
  
  def tupleSpace = _tupleSpace
  
  override def toString = "I" + name + "_" + tupleSpace.items.values.foldLeft[String]("") {
    (s: String, i: CredentialItem) =>
      s + " " + i.toString
  } + " ! " + tupleSpace.data.values.foldLeft[String]("") {
    (s: String, d: CredentialData) =>
      s + " " + d.toString
  } + "_"

  def handleItem: (String, List[String]) = {

    val tmpVarName = knowledgeBase.nextTmpVar
    val itemList: List[String] = List("hasName(?" + tmpVarName + ",'" + name + "')")
    (tmpVarName, itemList ::: handleItem(tmpVarName))
  }

  private def handleItem(itemVar: String): List[String] = {

    // Sub-item atoms come first, and the data fold below starts from them. The order within each
    // group follows the values of the name map.
    val sItems = tupleSpace.items.values.foldLeft[List[String]](List.empty[String]) {
      (a: List[String], ci: CredentialItem) =>
        {
          val containedVarName = knowledgeBase.nextTmpVar
          val tmpresult = ci.handleItem(containedVarName)
          (a :+ ("contains(?" + itemVar + ",?" + containedVarName + ")")) ::: tmpresult
        }
    }

    tupleSpace.data.values.foldLeft[List[String]](sItems) {
      (a: List[String], cd: CredentialData) =>
        {
          // A data child contributes contains(?parent,?child) followed by its hasName and hasValue
          // atoms.
          val containedVarName = knowledgeBase.nextTmpVar
          val tmpresult = cd.handleData(containedVarName)
          (a :+ ("contains(?" + itemVar + ",?" + containedVarName + ")")) ::: tmpresult
        }
    }
  }

}
