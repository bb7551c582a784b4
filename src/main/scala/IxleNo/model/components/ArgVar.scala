/*
 * Action argument naming a variable; toString yields just the name, without wrapper.
 */
package IxleNo.model.components

case class ArgVar(_varname:String) extends ActionArg() {
  def varname : String = _varname
  override def toString() : String = _varname
}
