package IxleNo.scenario

import IxleNo.model.components.ActionArg

/**
 * A specific location which agents need to obtain once achieved)
 * @param _asset a representation of the required execute actions in the fact based system
 * @param _location the locations agents need to be at to execute this goal
 * @param profit the profit (negative cost) agents gain from executing this goal
 *
 */
case class LocationGoal(_asset: Seq[Seq[ActionArg]]
                        , _location: String
                        , override var profit: String) extends Goal(profit){
  def asset: Seq[Seq[ActionArg]] = this._asset

  def location: String = this._location

  /**
   * Both query builders always throw, so a location goal must never reach query generation.
   */
  def toQuery = throw new Exception("Location goals are not supported (yet)!")

  def toApplicableAtQuery = throw new Exception("Location goals are not supported (yet)!")

}
