package IxleNo.scenario

/**
 *  A goal for the attacker, with as main component the desired objective
 *  and possibly an associated profit to the attacker.
 *
 *  For example, in a scenario with two goals, the situation where the attacker
 *  is successful with goal x, scores higher than a scenario where the attacker
 *  is successful in reaching goal y, the attacker will prefer a scenario with goal x.
 *
 *  Formally, the _difference_ in profit between two different goals is checked to be
 *  ''less'' than zero for that argument and ''greater'' than zero for the other.
 *  For this reason, at least two goals should be defined so that the attacker can
 *  differentiate between them. When a situation occurs with a single defined goal,
 *  the undefined goal is assumed be the empty goal with profit equal to zero.
 *
 *  @param _profit the profit of this goal for the attacker, with positive integer range.
 *  @param _attackerVar	the specific name of the attacker for which this goal is defined.
 */
abstract class Goal (
           var _profit: String = "",
           var _attackerVar: String = "") {

  def attackerVar: String = _attackerVar

  /**
   * Defining this getter and setter pair lets callers write goal.attackerVar = x. The constructor
   * fields are public vars too, so they can also be assigned directly.
   */
  def attackerVar_=(newVal: String): Unit = {
    _attackerVar = newVal
  }

  /**
   * Profit is kept as text and defaults to the empty string. Nothing here checks that it holds a
   * number.
   */
  def profit: String = _profit

  def profit_=(newVal: String): Unit = {
    _profit = newVal
  }
}
