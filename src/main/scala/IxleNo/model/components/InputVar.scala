/*
 * Holds a variable name printed bare like ArgVar, yet never equals an ArgVar.
 */
package IxleNo.model.components

case class InputVar(_varname: String) extends ActionArg() {
  def varname: String = _varname

  override def toString(): String = _varname
}
