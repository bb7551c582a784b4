package IxleNo.attacks

/**
 * An actor of the model that acts in an attack: the attacker itself, or an actor it makes act.
 * @param id the actor's id in the model
 */
class Attacker(id: String) {
  def getId: String = id
}
