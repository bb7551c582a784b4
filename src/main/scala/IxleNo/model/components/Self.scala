package IxleNo.model.components

/**
 * <p>
 *   Define an argument that must be satisfied by the Target actor.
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
 * Example1: (from the sms-gw example)
 *  recon = DefAction(
 *    "recon",
 *    Array(("smsgw", Self()), ("smsgw.admin", Self())),
 *    Array(("smsgw.user", "credentials")))
 *
 *  accsAdmin = DefAction(
 *    "accsAdmin",
 *    Array(("smsgw.admin", Self())),
 *    Array(("smsgw.admin", "access")))
 *
 * Example2: (from the load balancer example)
 *  compSignature = ExecAction(
 *    "compSignature",
 *    Array(("lb", Self())),
   *    Array())
 * </pre>
 *
 */
case class Self() extends ActionArg
