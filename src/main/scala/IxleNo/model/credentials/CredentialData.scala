/*
 * Abstract named credential data that turns itself into query atoms giving its name and its value,
 * where the value is either a variable or a quoted concrete value.
 */
package IxleNo.model.credentials

import IxleNo.model.knowledgeBase

abstract class CredentialData(override val name:String) extends CredentialAsset(name) {
  
  def handleData : (String,List[String])= {
    val tmpVarName = knowledgeBase.nextTmpVar
    (tmpVarName, handleData(tmpVarName))
  }
  
  def handleData(itemVar: String) : List[String] = {
    val s = this match {
      case v: CredentialVar => "?" + v.varname
      case v: CredentialVal => "'"+ v.value +"'"
    }
    // For example, name "pwd", item variable "x1" and a variable whose varname is "p" give
    // hasName(?x1,'pwd') and hasValue(?x1,?p).
    List("hasName(?"+itemVar+",'"+name+"')", "hasValue(?"+itemVar+"," + s +")")
  }
}
