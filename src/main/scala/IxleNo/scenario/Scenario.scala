/*
 * Holds a scenario's settings and model, and turns the model into Prolog-style fact text for the
 * scenario's knowledge base. initKnowledgebase joins the output of baseFacts, predicateFacts,
 * policyFacts and processFacts. Each of those folds over one model collection and appends one
 * clause per line. processFacts passes action arguments to handleArgs, which recurses into tuples.
 * The persistence methods ask a knowledge-base server over HTTP for an id's persistence value and
 * read it from the XML reply.
 */
package IxleNo.scenario

import IxleNo.model._
import IxleNo.model.components._

import javax.xml.parsers.SAXParserFactory

import scala.xml.XML

import scalaj.http.Http

/**
 * A fresh Model is built when none is passed; model_= replaces it later.
 */
class Scenario(var _model : Model = new Model()) {

  //--------------------------------------------------------------------
  // General scenario definitions (name, identifier, etc.)
  private var	_attacker   : String = ""
  def attacker		 	    : String 	= 	_attacker
  def attacker_=(newVal : String)	: Unit	= {	_attacker = newVal }
  
  private var _id     : String = ""
  def id           : String	= _id
  def id_=(newVal : String) : Unit  = {	_id = newVal }

  private var _author : String = ""
  def author       : String = _author
  def author_=(newVal : String) : Unit = { _author = newVal }

  private var _date   : String = ""
  def date         : String = _date
  def date_=(newVal : String) : Unit = { _date = newVal }

  private var _version: String = ""
  def version       : String = _version
  def version_=(newVal : String) : Unit = { _version = newVal }
  
  def model 		    : Model 	= 	_model
  def model_=(newVal: Model)	: Unit	= { _model = newVal }

  private var _goal : Goal = null
  def goal		    	: Goal		=	this._goal
  def goal_=(newVal: Goal): Unit = { this._goal = newVal }
  
  
  /**
   * Built once, with this scenario as its argument, and has no setter, so every added fact goes to
   * the same instance.
   */
  private var _knowledgeBase: knowledgeBase = new knowledgeBase(this)
  def knowledgeBase : knowledgeBase = this._knowledgeBase

  // Attack tree conversion flags:
  private var _individualATs     : Boolean = false  // Create individual AT for each possible attack?
  private var _singleAttacker    : Boolean = false  // Are we considering only one attacker?
  private var _allowSingleChildren: Boolean = false  // Allow AND/OR nodes with a single child?
  private var _unfoldMakeNodes   : Boolean = false  // Should "make" refinements be unfolded?
  private var _idsOnly           : Boolean = false  // Only use ids in node labels
  private var _useNames          : Boolean = false  // Use component names in node labels
  private var _combinedATs       : Boolean = false  // Create one AT with all possible attacks

  def individualATs      = this._individualATs
  /**
   * Each set* method below only switches its flag to true; nothing in this class switches one
   * back, so all flags start false and stay set once set.
   */
  def setIndividual      = this._individualATs      = true

  def singleAttacker     = this._singleAttacker
  def setSingleAttacker  = this._singleAttacker     = true
  
  def allowSingleChildren= this._allowSingleChildren
  def setAllowSingleChildren = this._allowSingleChildren = true
  
  def unfoldMakeNodes    = this._unfoldMakeNodes
  def setUnfoldMakeNodes = this._unfoldMakeNodes    = true
  
  def idsOnly            = this._idsOnly
  def setIdsOnly         = this._idsOnly            = true
  
  def useNames           = this._useNames
  def setUseNames        = this._useNames           = true
  
  def combinedATs        = this._combinedATs
  def setCombined        = this._combinedATs        = true

  // Other run-time configuration parameters:

  private var _kbServer : String = ""
  def kbServer           = this._kbServer
  def kbServer_=(x: String) = this._kbServer = x
  /**
   * An empty string means unset; getPersistance then falls back to its built-in default server.
   */
  def kbServerSet        = this._kbServer != ""

  private var _prefix : String = ""
  def prefix             = this._prefix
  def prefix_=(x: String)   = this._prefix = x
  def prefixSet          = this._prefix   != ""

  private var _overwriteATs : Boolean = false
  def overwriteATs       = this._overwriteATs
  def setOverwrite       = this._overwriteATs    = true

  private var _pwdATs : String = "./"
  def pwdATs             = this._pwdATs
  /**
   * The setter appends a slash, so assigning "out" stores "out/"; the default "./" already ends in
   * one.
   */
  def pwdATs_=(x: String)   = this._pwdATs = x+"/"
  
  /**
   * Sends the id with a fixed model_id parameter. A 404 prints the body and throws Error, and a
   * 500 throws Error. Any other status, success or not, goes on to XML parsing.
   */
  def getPersistance(id : String) = {
    val response = Http((if (kbServerSet) kbServer else "http://localhost:8080") + "/tkb/getData").param("model_id","id-By9bdRAx7n-model").param("id",id).asString
    if( response.code == 404 ){
      println("Lookup error for "+id+"\n\n"+response.body+"\n\n")
      throw new Error("Lookup of id "+id+" failed.")
    }
    if( response.code == 500 ){
      throw new Error("Lookup of id "+id+" caused internal server error.")
    }
    // Parse the server's reply without resolving external entities
    val parserFactory = SAXParserFactory.newInstance()
    parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false)
    parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    val body = XML.withSAXParser(parserFactory.newSAXParser()).loadString(response.body)
    // Labels and texts are lowercased, so callers compare against lowercase values; if a label
    // repeats, the last child wins.
    val children = Map(body.child.map{ a => a.label.toLowerCase -> a.text.toLowerCase }: _*)
    // Throws NoSuchElementException when the reply has no persistence child.
    children("persistence")
  }
  def isPersistant(id : String) = {
    // Calls getPersistance twice, so one check can cost two server requests; only "persistent" or
    // "true" count as persistent.
    getPersistance(id) == "persistent" || getPersistance(id) == "true"
  }
  /**
   * Walks the chain from its head until an id gives a definite answer; an empty list, or a chain
   * used up by ask-container answers, gives false.
   */
  def isPersistant(chain: List[String]) : Boolean ={
    chain match {
      case id :: rest =>
        getPersistance(id) match {
          case "persistent"         => true
          case "notpersistent"      => false
          // For example, List(a, b) where a answers ask-container and b answers persistent yields
          // true. Unlike the single-id overload, "true" is not accepted here: it and any other
          // value throw MatchError.
          case "ask-container"      => isPersistant(rest)
        }
      case _ =>
        false
    }
  }
  /**
   * Any value other than persistent or true, including ask-container, counts as not persistent.
   */
  def isNotPersistant(id: String)       : Boolean =  ! isPersistant(id)
  def isAskContainer(id : String)       : Boolean =  this.getPersistance(id) == "ask-container"
  
  def initKnowledgebase: Unit = {
	// Each fact method runs once for printing and again for addFact below, so the prints inside
	// baseFacts appear twice.
	println(baseFacts)
	println(predicateFacts)
	println(policyFacts)
	println(processFacts)
    knowledgeBase.addFact( baseFacts + predicateFacts + policyFacts + processFacts )
  }
  
  def baseFacts : String = {
    // Each case appends to the accumulator s, so the result is all artefacts' facts in map
    // iteration order.
    model.artefacts.foldLeft("")((s,t) => t match {
      case (id, obj) =>
	  println("test ("+id+")")
	  
	  val tmps: String = obj match {
	    case location : Location    => s + 
	      "isLocation('"+id+"').\n" + "hasName('"+id+"','"+location.name+"').\n" +
	      "isId('"+id+"').\n"
	    case actor    : Actor       => s +
	      "isActor('"+id+"').\n" + "hasName('"+id+"','"+actor.name+"').\n" +
	      "isId('"+id+"').\n"
	    // Items and data always get length 2, whatever their content. For example, item k1 named
	    // key inside room gives isItem('k1'), hasName('k1','key'), hasLength('k1',2), isId('k1')
	    // and then contains('room','k1').
	    case item     : AssetItem   => s +
	      "isItem('"+id+"').\n" + "hasName('"+id+"','"+item.name+"').\n" +
	      "hasLength('"+id+"',2).\n" + 
	      "isId('"+id+"').\n"
	    case data     : AssetData   => s +
	      "isData('"+id+"').\n" + "hasName('"+id+"','"+data.name+"').\n" +
	      "hasValue('"+id+"','"+data.value+"').\n" + 
	      "hasLength('"+id+"',2).\n" + 
	      "isId('"+id+"').\n"
	    // Other artefact types add no type facts but still get contains facts below.
	    case _ => s
	  }
	  
	  // If locatedAt throws for this id, the artefact keeps its facts without any contains lines.
	  try{
	    println("test locat ("+id+")")
	    model.locatedAt(id).foldLeft(tmps)((a,b) =>
	      a + ("contains('"+b+"','"+id+"').\n")
	    )
	  }catch{
	    case _ : Throwable => tmps
	  }
    })
  }
  def predicateFacts : String = {
	model.predicates.foldLeft("")( (s,t) => {
	  t._2.foldLeft(s)((s,pred)=>{
	    // Arguments are quoted and each is prefixed with a comma, and the leading comma is
	    // dropped. For example, knows with a and b gives ",'a','b'" and then knows('a','b').; no
	    // arguments give knows().
	    s + pred.name + "(" + pred.arguments.foldLeft("")((a,b) => a + ",'"+b+"'" ).replaceFirst(",","") + ").\n"
	  })
    })
  }
  def policyFacts : String = {
    model.policies.foldLeft("")((s,t) => t match {
      case (id, policy) => 
        val tmps = s + "isPolicy('"+id+"').\n"
        
        val policy_actions : String = policy.actions.foldLeft("")((s,action) =>
          s + "enables('"+id+"','"+action.actionType+"').\n"
        )
        val policy_requires : String =
          policy.credentials.items.values.foldLeft("")((s,ci) =>
            s + "requires('"+id+"','"+ci.name+"').\n"
          ) +
          policy.credentials.data.values.foldLeft("")((s,cd) =>
            s + "requires('"+id+"','"+cd.name+"').\n"
          ) +
          policy.credentials.predicates.values.foldLeft("")((s,cp) =>
            s + "requires('"+id+"','"+cp.name+"').\n"
          )
        
        
        // Unlike baseFacts, a throwing locatedAt is not caught here and aborts the whole fold.
        // Each policy's text is ordered as isPolicy, contains, enables, then the requires facts
        // for items, data and predicates.
        model.locatedAt(id).foldLeft(tmps)((a,b) =>
          a + ("contains('"+b+"','"+id+"').\n")
        ) + policy_actions + policy_requires
    } )
  }
  def processFacts : String = {
    model.processes.foldLeft("")((s,t) => t match {
      case (id, process) =>
        val tmps = s +
	      "isProcess('"+id+"').\n" +
	      model.locatedAt(id).foldLeft("")( (a,b) => 
		    a + ("contains('"+b+"','"+id+"').\n")
	      )
	    
	    // Actions are numbered by their position in the process
	    process.actions.foldLeft((tmps,0))((t,ac)=> {
	      val s = t._1
	      val i = t._2
	      // The tuple carries the text so far and the action's index, starting at 0. For example,
	      // Out then Move in process p give isOutAction('p',0) and isMoveAction('p',1).
	      val actionString = ac match {
	        case action : In   => "isInAction('"+id+"',"+i+").\n"    + handleArgs("'"+id+"',"+i,action._arguments) 
	        case action : Out  => "isOutAction('"+id+"',"+i+").\n"  + handleArgs("'"+id+"',"+i,action._arguments) 
	        case action : Move => "isMoveAction('"+id+"',"+i+").\n"
	        case action : Eval => "isEvalAction('"+id+"',"+i+").\n"
	        case _ => ""
	      }
	      (s + actionString + "hasArgs('"+id+"',"+i+","+ac._arguments.length+").\n", i+1)
	    })._1
    } )
  }
  
  // Arguments are numbered by position; tuple arguments recurse with an extended prefix
  def handleArgs(prefix : String, args: Seq[ActionArg]) : String =
  {
    // prefix is the key text identifying the owner, such as "'p',0" for action 0 of p. Argument 1
    // of that action being a two-element tuple gives isTupleArg('p',0,1) and hasLength('p',0,1,2).
    // Its elements are then numbered under prefix "'p',0,1".
    args.foldLeft(("",0))((t,arg)=> {
	  val s = t._1
	  val i = t._2
	  
	  // An argument of a type not listed here throws MatchError.
	  val argString = arg match{
	    case a : ArgVal   => "isValArg("   +prefix+","+i+").\n" + 
	                         "hasValue("   +prefix+","+i+",'"+a.value+"').\n"
	    case a : ArgVar   => "isVarArg("   +prefix+","+i+").\n" + 
	                         "hasName("    +prefix+","+i+",'"+a.varname+"').\n"
	    case a : ArgTuple => "isTupleArg(" +prefix+","+i+").\n" +
	                         "hasLength("  +prefix+","+i+","+a.values.length+").\n" +
	                         handleArgs(prefix+","+i,a.values) 
	    case a : WildCard => "isWildCard(" +prefix+","+i+").\n"
	    case a : InputVar => "isInputArg(" +prefix+","+i+").\n" + 
	                         "hasName("    +prefix+","+i+",'"+a.varname+"').\n"
	  } 
	  (s + argString,i+1)
    })._1
  }
  
  //--------------------------------------------------------------------

}
