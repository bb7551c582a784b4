/*
 * Action argument grouping nested arguments in order; length counts only top-level entries.
 */
package IxleNo.model.components

case class ArgTuple(_values: Seq[ActionArg]) extends ActionArg(){
  def values : Seq[ActionArg] =_values
  def length: Int = _values.length
}
