package IxleNo.model.credentials

/**
 * <p>
 *   Defines a credential with the value of a password, key or other credential.
 * </p>
 * <p>
 *   A <b>Credential</b> defines what credentials an actor has. <br>
 *   This can be used in the actions. <br>
 *   Enabling the attacker to log-in.
 * </p>
 * @constructor Creates a password credential object.
 * @param name The name of the credential.
 * @param value The value of the credential.
 *
 * @example Password Example:
 * {{{
 *   new CredentialVal("pass", "secure-key")
 * }}}
 * @see ```IxleNo.AttackGraph.AttackGraphBuilder#addActorsCreds(scala.collection.immutable.List, scala.collection.immutable.List, scala.collection.immutable.List)```
 */
class CredentialVal (override val name: String, val value: String) extends  CredentialData(name) {

  /**
   * Returns the credential's value, not its name, so printing or string interpolation shows the
   * password or key itself.
   */
  override def toString: String = {
    value
  }
}
