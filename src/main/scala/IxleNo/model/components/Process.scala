package IxleNo.model.components

import IxleNo.scenario.Scenario

import scala.collection.immutable.HashMap

/**
  * A process produces a set of actions.
  *
  * @param _id identifier of the process
  * @param _actions actions that the process can perform
  */
class Process( _id: String, _actions: Seq[Action]) extends Artefact(_id,_id){

  def actions:Seq[Action] = {
    this._actions
  }

  /**
   * Collects the names of ArgVar and InputVar arguments of every InOut action, plus the location
   * when it is an ArgVar.
   */
  private val vars:Set[String] = {
    this._actions.foldLeft(Set.empty[String])( (set:Set[String], action:Action) => {
      action match {
        case a:InOut => addArgs(set,a._arguments,a._loc)
        case _ => set
      }
    })
  }

  private def addArgs(set:Set[String],args:Seq[ActionArg],target:ActionArg):Set[String] = {
    var nameset = args.foldLeft(set)((set: Set[String], arg: ActionArg)  => arg match {
      case a:ArgVar => set + a._varname
      case a:InputVar => set + a._varname
      case _ => set
    })
    target match {
      case a:ArgVar => nameset = nameset + a._varname
      case _ => ()
    }
    nameset
  }

  // Makes a hashmap that indexes which action uses a certain variables as input, i.e. defines those variables.
  // Can be used to find the originator of a read value of a variable, and if non existent then it represents free input.
  val defs:HashMap[String, In] = {
    _actions.foldLeft(HashMap.empty[String,In])( (set:HashMap[String,In], action:Action ) =>
      action match {
        case a:InOut if a._actionType == ActionType.In => a._arguments.foldLeft(set)( (defset:HashMap[String,In], arg:ActionArg ) =>
          arg match {
            case iv:InputVar =>
              val varname = iv._varname
              // This throws java.lang.Error, which a catch of Exception will not stop. It is
              // thrown while the object is being built.
              if ( defset.contains(varname) ) throw new Error("Variable " + varname + " used twice as input")
              defset + (varname -> action.asInstanceOf[In])
            case t:ArgTuple =>
              defset.merged(getDefsTuple(t,action)) { case ((v, _), _) => throw new Error("Variable " + v + " used twice as input") }
            case _ => defset
          }
        )
        case _ => set
      }
    )
  }

  /**
   * A name that is already defined, in this tuple or before it, throws as a duplicate input.
   */
  private def getDefsTuple(tuple:ArgTuple,action:Action):HashMap[String,In] = {
    tuple.values.foldLeft( new HashMap[String,In] )( (defset:HashMap[String,In], arg:ActionArg) => {
      arg match {
        case iv:InputVar =>
          val varname = iv._varname
          if (defset.contains(varname)) throw new Error("Variable " + varname + " used twice as input")
          defset + (varname -> action.asInstanceOf[In])
        case t:ArgTuple =>
          defset.merged(getDefsTuple(t,action)) { case ((v, _), _) => throw new Error("Variable " + v + " used twice as input") }
        case _ =>
          defset
      }
    })
  }

  // Makes a hashmap that indexes which action uses a certain variables as value, i.e. uses those variables.
  // Can be used to find locations of a read value of a variable, and if non existent then it is not necessary to follow that line of reasoning
  val uses:HashMap[String, Set[Action]] = {
    _actions.foldLeft(HashMap.empty[String,Set[Action]])( (set:HashMap[String,Set[Action]], action:Action ) =>
      action match {
        case a:InOut =>
          // Only top-level ArgVar arguments count here, of both In and Out actions; names inside
          // tuples are not indexed.
          a._arguments.foldLeft(set)( (useset:HashMap[String,Set[Action]], arg:ActionArg ) => {
            arg match {
              case av:ArgVar =>
                val varname = av._varname
                val actset =
                  if (useset.contains(varname)) useset(varname) + action
                  else Set(action)
                useset + (varname -> actset)
              case _ => useset
            }
          })
        case _ => set
      })
  }

  // Makes a hashmap that indexes which way variables are output (i.e. left the system)
  // Can be used to find which way a processed action effects the asset.
  val outputs:HashMap[String, Set[Out]] = {
    _actions.foldLeft(HashMap.empty[String,Set[Out]])( (set:HashMap[String,Set[Out]], action:Action ) =>
      action match {
        case a:InOut if a._actionType == ActionType.Out => a._arguments.foldLeft(set)( (useset:HashMap[String,Set[Out]], arg:ActionArg ) =>
          arg match {
            case av:ArgVar =>
              val varname = av._varname
              val actset =
                if (useset.contains(varname)) useset(varname) + action.asInstanceOf[Out]
                else Set(action.asInstanceOf[Out])
              useset + (varname -> actset)
            case t:ArgTuple =>
              useset.merged(getOutputsTuple(t,action.asInstanceOf[Out])) { case ((v, a), (_, b)) => (v, a ++ b) }
            case _ => useset
          }
        )
        case _ => set
      }
    )
  }

  /**
   * A name already present keeps its set, joined with this tuple's.
   */
  private def getOutputsTuple(tuple:ArgTuple,action:Out):HashMap[String,Set[Out]] = {
    tuple.values.foldLeft( new HashMap[String,Set[Out]] )( (defset:HashMap[String,Set[Out]], arg:ActionArg) => {
      arg match {
        case av:ArgVar =>
          val varname = av._varname
          if (defset.contains(varname)) defset + (varname -> (defset(varname) + action))
          else defset + (varname -> Set(action))
        case t:ArgTuple =>
          defset.merged(getOutputsTuple(t,action)) { case ((v, a), (_, b)) => (v, a ++ b) }
        case _ =>
          defset
      }
    })
  }

  def analyse(scenario:Scenario, location:Location, data:AssetData ) = {

    // The asset is modelled as the pair (name, value) so that canRead can match it against In
    // patterns.
    val asset = new ArgTuple( Seq(new ArgVal(data.name), new ArgVal(data.value)) )

    // Keep the reading actions that can be performed at the given location
    val considerActions = canRead(asset).filter(a => a._loc match {
      case a:Self => true
      case a:ArgVal if a._value == location.id => true
      case a:ArgVar => true
      case _ => false
    })

    // Analyse all considered actions
    considerActions.map( a => analyseAction(scenario, location, a) )

  }

  /**
   * The variables are the action's location, if it is an ArgVar, plus its top-level ArgVar
   * arguments. Each is looked up in defs, so a variable that no In action defines throws
   * NoSuchElementException.
   */
  def analyseAction(scenario:Scenario, location:Location, action:InOut ) = {

    val varset = {
      var tmpvarset = Set.empty[String]
      // Consider the location of the action in terms of variables
      action._loc match {
        case loc: ArgVar => tmpvarset = tmpvarset + loc._varname
        case _ => ()
      }
      // Consider the arguments of the action in turn
      action.arguments.foldLeft(tmpvarset)( (varset:Set[String], arg:ActionArg ) => arg match {
        case a:ArgVar => varset + a._varname
        case _ => varset
      })
    }

    // Map back to input definitions.
    val sources = varset.map( v => defs(v))
    val misc = sources.map( (sourceaction:In) => {
      val sourcevars = processesThatCanOutputAtLoc(scenario, location)
    })

  }

  def processesThatCanOutputAtLoc(scenario:Scenario, location:Location) = {
    val candidatesAtLocation =
      // A process located both here and at a neighbour appears once, because the union is a Set.
      scenario.model.processes.values.filter( proc => scenario.model.locatedAt(proc.id).contains(location.id) ).toSet[Process]
    val candidatesAtNeighbors =
      scenario.model.edgesIn.getOrElse(location.id, List()).map(neighbor => {
        scenario.model.processes.values.filter( proc => scenario.model.locatedAt(proc.id).contains(neighbor) )
      } ).flatten.toSet[Process]
    candidatesAtLocation ++ candidatesAtNeighbors
  }

  /**
    * Determines which actions of the process are applicable for an asset.
    *
    * @param tuple the asset to be considered
    * @return all actions that can read the asset.
    */
  def canRead(tuple:ArgTuple):Set[InOut] = {
    this._actions.foldLeft(Set.empty[InOut])((set:Set[InOut], action:Action) => {
      action match {
        case act:InOut if act._actionType == ActionType.In =>
          val args = act._arguments
          // The length check is needed because matchTuple accepts a shorter pattern list. For
          // example, the asset ("pw", "1234") matches (ArgVal "pw", ArgVar x) but not (ArgVal
          // "pin", ArgVar x).
          if (args.length != tuple.length) set
          else if (matchTuple(tuple.values, args)) set + act
          else set
        case _  => set
      }
    })
  }

  /**
    * Matches a tuple with values to a tuple with patterns.
    *
    * @param tuple the tuple with values
    * @param args list of patterns
    * @return true if the values match the patterns.
    */
  private def matchTuple(tuple:Seq[ActionArg], args:Seq[ActionArg]):Boolean = (tuple,args) match {
    case (ArgVal(tv)::ttail, ArgVal(av)::atail) => if (tv != av) false else matchTuple(ttail,atail)
    case (_::ttail, _::atail) => matchTuple(ttail,atail)
    case _ => true
  }

  def readsFrom(scenario:Scenario, location: Location, action:InOut ) = {
    // This returns a variable's name, not its value. A location of any other type throws
    // MatchError.
    action._loc match {
      case a:Self => location.id
      case a:ArgVal => a._value
      case a:ArgVar => a._varname
    }
  }
}
