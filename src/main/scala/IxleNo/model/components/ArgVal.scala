/*
 * Action argument carrying one string value, which toString prints bare, without wrapper.
 */
package IxleNo.model.components

case class ArgVal(_value:String) extends ActionArg() {
  def value : String = _value
  override def toString() : String = _value
}
