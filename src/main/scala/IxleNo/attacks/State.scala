package IxleNo.attacks

/**
 * What an alternative of an attack leaves its actor with.
 */
class State(val attackerState: AttackerState = new AttackerState())
