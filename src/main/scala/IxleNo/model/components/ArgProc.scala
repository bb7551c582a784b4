/*
 * Action argument holding one string, read back unchanged through pid.
 */
package IxleNo.model.components

case class ArgProc(_pid:String) extends ActionArg(){
  def pid : String = _pid
}
