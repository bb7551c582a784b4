package IxleNo.model.components

abstract class Action(val _arguments: Seq[ActionArg] = List.empty,
                      val _logged: Boolean = false,
                      val _actionType: ActionType.ActionType) {
	def actionType = _actionType

	def logged = _logged

	def arguments = _arguments

	def argCount = _arguments.length

	/**
	 * Compares the type of actions without taking into account the arguments.
	 */
	def ==(that: Action) = this.actionType == that.actionType

	def isMove = _actionType == ActionType.Move

	/**
	 * Returns the Action in string form.
	 *
	 * @return a string representation of the data structure.
	 */
	override def toString(): String = {
		(if (logged) "Log_" else "") + _actionType.toString
	}

	/**
	 * This method compares Actions and their arguments, where a wildcard argument of this action
	 * matches any argument of the other action.
	 *
	 * @param action the action we check it matches to
	 * @return True if both actions match
	 */
	def matches(action: Action): Boolean = {
		val sameType = this.actionType == action.actionType
		// The count check must come first because zip stops at the shorter list, so extra
		// arguments would otherwise go unchecked.
		val sameCount = this.argCount == action.argCount
		val result = sameType && sameCount
		if (result) { // If also of the same type and arg count. Check the arguments.
			// Only wildcards on this side match anything, so a.matches(b) can differ from
			// b.matches(a). Once one pair fails, the fold stays false.
			this.arguments.zip(action.arguments).foldLeft(true)({ case (b, (thisarg, actionarg)) =>
				if (b) {
					if (thisarg.isWildCard) true
					else thisarg == actionarg
				}
				else false
			})
		}
		else false
	}
}

/**
 * _loc is not passed to Action, so it is not among the arguments and matches never compares it.
 */
abstract case class
InOut(override val _arguments: Seq[ActionArg] = Seq.empty,
      _loc: ActionArg = Self(),
      override val _logged: Boolean = false,
      override val _actionType: ActionType.ActionType)
	extends Action(_arguments, _logged, _actionType)

class In(override val _arguments: Seq[ActionArg] = Seq.empty,
         override val _loc: ActionArg = Self(),
         override val _logged: Boolean = false)
	extends InOut(_arguments, _loc, _logged, ActionType.In)

class Out(override val _arguments: Seq[ActionArg] = Seq.empty,
          override val _loc: ActionArg = Self(),
          override val _logged: Boolean = false)
	extends InOut(_arguments, _loc, _logged, ActionType.Out)

case class Move(loc: Option[String] = None,
                override val _logged: Boolean = false) extends
	Action(loc match {
		case None => Seq.empty
		case Some(_loc) => Seq(ArgLoc(_loc))
	}, _logged, ActionType.Move)

case class Eval(pid: Option[String] = None,
                override val _logged: Boolean = false) extends
	Action(pid match {
		case None => Seq.empty
		case Some(_pid) => Seq(ArgProc(_pid))
	}, _logged, ActionType.Eval)
