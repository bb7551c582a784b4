package IxleNo.model.components

/**
 * <p>
 *   Define an argument that can be satisfied by any actor, component, credential, ect.
 * </p>
 * <p>
 *   Used to define when an action may be performed.
 *   It is also used to check if an actor may perform an action.
 * </p>
 * <p>
 *   In the case an action argument is [[IxleNo.model.components#Component Component]] ethan an actor of 'Self' can
 *   only be used to check if an actor can perform an action at a [[IxleNo.model.components#Component Component]].
 *   See [[IxleNo.AttackGraph.AttackGraphBuilder#createExecCompromiseActions(scala.collection.immutable.List, scala.collection.immutable.List) method]] in
 *   IxleNo.AttackGraph.AttackGraphBuilder for more details.
 * </p>
 * <pre>
 * Example2: (from the sms-gw example)
 *  defReview = DefAction(
 *    "defReview",
 *    Array(("smsgw", WildCard()),
 *            ("smsgw.admin", WildCard()),
 *            ("smsgw.oam", WildCard()),
 *            ("oam.authcred", WildCard())),
 *     ....)
 * </pre>
 */
case class WildCard() extends ActionArg {
  /**
   * Always true here, so callers can test for an argument satisfied by anything without matching
   * on the class. WildCard has no fields, so every instance is equal to every other.
   */
  override def isWildCard: Boolean = true
}
