/*
 * Abstract base for action arguments; isWildCard answers false unless a subclass overrides it.
 */
package IxleNo.model.components

abstract class ActionArg() {
  def isWildCard = false
}
