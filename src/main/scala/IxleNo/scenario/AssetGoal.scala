package IxleNo.scenario

/**
 * A specific asset both human & software agents need to achieve.
 * @param _asset a representation of the required asset in the fact based system
 * @param profit the profit (negative cost) agents gain from executing this goal
 *
 */
case class AssetGoal(_asset: String
                     , override var profit: String) extends Goal(profit) {

  /**
   * Accessor for the required asset name.
   */
  def asset: String = this._asset

}
