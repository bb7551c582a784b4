/*
 * Credential data whose value is a query variable, printed as its varname.
 */
package IxleNo.model.credentials

class CredentialVar(override val name: String, val varname: String) extends CredentialData(name) {
  override def toString = varname
}
