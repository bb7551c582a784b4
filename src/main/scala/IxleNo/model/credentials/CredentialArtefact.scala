package IxleNo.model.credentials

/**
 * Mirror of the Asset tree in the component model but used for credentials 
 */
abstract class CredentialArtefact(val name:String)
