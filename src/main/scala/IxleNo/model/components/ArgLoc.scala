/*
 * Action argument wrapping a location string, read back unchanged through location.
 */
package IxleNo.model.components

case class ArgLoc(_location:String) extends ActionArg() {
  def location : String = _location
}
