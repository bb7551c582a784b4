/*
 * Credential artefact for a location that carries only its name.
 */
package IxleNo.model.credentials

class CredentialLocation(override val name: String) extends CredentialArtefact(name)
