package IxleNo.model.components

//Action type: input, output, evaluation, move, or none

object ActionType extends Enumeration {
  type ActionType = Value
  /**
   * Importing ActionType._ shadows scala.None with this enumeration value.
   */
  val In, Out, Eval, Move, None = Value
}
