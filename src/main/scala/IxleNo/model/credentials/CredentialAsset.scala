/*
 * Abstract named base that both credential items and credential data extend.
 */
package IxleNo.model.credentials

abstract class CredentialAsset(override val name:String) extends CredentialArtefact(name)
