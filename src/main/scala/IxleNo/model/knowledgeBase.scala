package IxleNo.model

import org.pelsarix.iris.Configuration
import org.pelsarix.iris.KnowledgeBase
import org.pelsarix.iris.api.basics.IPredicate
import org.pelsarix.iris.compiler.Parser
import org.pelsarix.iris.storage.IRelation
import java.util.{HashMap => jhashmap}
import java.util.Map
import scala.collection.immutable.HashMap
import IxleNo.model.components._
import IxleNo.scenario._

/**
 * Class to handle a knowledge base and queries on it using IRIS
 * @constructor create a new knowledge base for a scenario 
 * @param scenario the scenario on which the knowledge base should be based
 */
class knowledgeBase(val scenario: Scenario) {
	
	private var parser = new Parser()
	
	/** 
	 * The fact map containing the facts in the knowledge base
	 */
	var factMap: Map[IPredicate,IRelation] = new jhashmap[IPredicate,IRelation]
	
	/** 
	 * The knowledge base used for query resolution
	 */
	private var _knowledgeBase: KnowledgeBase = null
	
	/**
	 * Add a new fact to the knowledge base
	 * @param fact the fact to add
	 */
	def addFact(fact: String) = {
		parser.parse(fact)
		factMap.putAll(parser.getFacts())
	}
	
	/**
	 * Resolve a query against the knowledge base. Always reinitialises the IRIS API with the current knowledge base.
	 *
	 * @param queryString the query string to be resolved
	 * @return a list of substitutions mapping variable names to values
	 */
	def resolveQuery(queryString: String): List[HashMap[String,String]] = {
		
		var substitutions = List.empty[HashMap[String,String]]
		
		/* Save some time for already known false queries */
		if(queryString.startsWith("?-.")){
			// Queries starting with "?-." are returned as an empty result without building a
			// knowledge base.
			return substitutions
		}
		
		/* No rules yet */
		val rules = new java.util.LinkedList[org.pelsarix.iris.api.basics.IRule]()
		
		/* Parse the query */
		parser.parse(queryString)
		val queryList = parser.getQueries()
		
		/* Configure knowledge base */
		val configuration = new Configuration
		// A new IRIS KnowledgeBase is built on every call from the current factMap with an empty
		// rule list, so facts added since the last query are always seen, and only stored facts
		// can match.
		val knowledgeBase = new KnowledgeBase(factMap, rules, configuration)
		val variableBindings = new java.util.ArrayList[org.pelsarix.iris.api.terms.IVariable]
		
		/* Execute query */
		val query = queryList.get(0)
		// Only the first parsed query is executed. execute fills variableBindings, and the column
		// order of each result tuple follows that list's order.
		val relation = knowledgeBase.execute(query, variableBindings)
		
		// When the relation is empty, 0 to -1 is an empty range, so an empty list is returned.
		for( relindex <- 0 to relation.size()-1 ){
			var subst = HashMap.empty[String,String]
			val rel = relation.get(relindex)
			for( varindex <- 0 to variableBindings.size()-1 ){
				val variable = variableBindings.get(varindex).getValue()
				// The value at column varindex belongs to the variable at varindex in
				// variableBindings.
				val value = rel.get(varindex).getValue().toString()
				subst = subst + (variable -> value)
			}
			substitutions = substitutions :+ subst
		}
		
		substitutions
	}
	
	/**
	 * Resolve a policy to a query
	 * @param policy the policy to resolve
	 * @return the query variables and the list of substitutions
	 * @see components.Policy::toQuery
	 */
	def resolvePolicy(policy: Policy): (List[String], List[HashMap[String,String]]) = {
		val (vars,query,_) = policy.toQuery
		println("Policy Query "+query)
		(vars,resolveQuery(query))
	}
	
	/**
	 * Resolve an applicableAt query from an attack goal
	 * @param goal the goal from which to generate the applicableAt query
	 * @return list of substitutions
	 */
	def applicableAt(goal: Goal, requiredNames: Set[String]) = {
		goal match {
		  	case actionGoal @ ActionGoal(_,_,_) => {
		  		val (policy,action,query) = actionGoal.toApplicableAtQuery(requiredNames)
		  		println("ApplicableAt Query "+query)
		  		(policy,action,resolveQuery(query))
		  	}
		  	case locationGoal @ LocationGoal(_,_,_) => {
		  		throw locationGoal.toApplicableAtQuery
		  	}
		  	case _ => throw new Exception("Unknown goal in scenario!")
		}
	}
	
	/**
	 * Find the data and item names that the policy requires and the agent would benefit from.
	 * 
	 * Note that names includes all names that are substituted into a required
	 * variable in the policy.
	 *
	 * @param policy
	 * @return the query variables and the list of substitutions
	 * @see components.Policy::toQuery
	 */
	def requiredAssets(policy: Policy):(List[String], List[HashMap[String,String]]) = {
		val (vars,query,_) = policy.toQuery
		println("Policy Query"+query)
		(vars,resolveQuery(query))
	}
		
	/**
	 * Finds the available data and item ids at a location.
	 *
	 * @param location
	 * @return list of ids
	 */
	def availableItems(location:String) = {
		val tmpVar = knowledgeBase.nextTmpVar
		val assets = resolveQuery("?-contains('"+location+"',?"+tmpVar+").")
		assets.map{ substitution => substitution(tmpVar) }.filter{ x => scenario.model.isData(x) || scenario.model.isItem(x) }
	}
	
	/**
	 * Finds which locations a data has been placed at
	 *
	 * @param id
	 * @return list of locations
	 */
	def getLocations(id:String):List[String] = {
		val tmpVar = knowledgeBase.nextTmpVar
		val substitutions = resolveQuery("?-contains(?"+tmpVar+",'"+id+"').")
		// Empty values are dropped before the emptiness check, so an id bound only to "" counts as
		// unlocated and raises the error.
		val result = substitutions.map{ substitution => substitution(tmpVar) }.filter{ x => x != ""}
		if(result.isEmpty)
			throw new Error("TreeMaker: Id "+id+" is not located at any location in the model!")
		result
	}
	
	/**
	 * Finds which locations a data has been placed at
	 *
	 * @param ids
	 * @return set of locations
	 */
	def getLocationsHull(scenario:Scenario, ids: Set[String]): Set[String] = {
		var tmpids = ids
		// Each pass replaces every id that is not a model location with the locations containing
		// it, until only locations remain. For example, with item i in room r and r a location,
		// {i} becomes {r} after one pass. getLocations throws if an id has no container.
		while(!tmpids.foldLeft(true)((flag,location) => flag && scenario.model.location.contains(location))){
			tmpids = tmpids.map{ x => 
				if(scenario.model.location.contains(x))
					Set(x)
				else
					getLocations(x).toSet
			}.flatten
		}
		tmpids
	}
	
	
	
	/**
	 * Finds ids of data connected to a name 
	 *
	 * @param name
	 * @return list of data ids
	 */
	def getIds(name:String): List[String] = {
		val tmpVar = knowledgeBase.nextTmpVar
		val substitutionsIds = resolveQuery("?-isId('"+name+"').")
		// A name that is itself an id is returned unchanged; only otherwise is it looked up
		// through hasName.
		if(!substitutionsIds.isEmpty)
			List(name)
		else{
			val tmpVar = knowledgeBase.nextTmpVar
			val substitutions = resolveQuery("?-hasName(?"+tmpVar+",'"+name+"').")
			val result = substitutions.map{ substitution => substitution(tmpVar) }.filter{ x => x != ""}
			if(result.isEmpty)
				throw new Error("TreeMaker: Name "+name+" is not located in the model!")
			result
		}
	}
	
	
	/**
	 * Finds which policies at a location give permission to perform the target action
	 *
	 * @param location
	 * @return list of policy ids
	 */
	def getPoliciesAt(location: Artefact, targetAction: components.Action): List[String] = {
		val locid = location.id
		val tmpVar = knowledgeBase.nextTmpVar
		val substitutions = resolveQuery("?-contains('"+locid+"',?"+tmpVar+") and isPolicy(?"+tmpVar+") and enables(?"+tmpVar+",'"+targetAction+"').")
		substitutions.map{ substitution => substitution(tmpVar) }
	}
	
	def getPoliciesAtEnablingAction(location:Artefact, action: components.Action) = getPoliciesAt(location,action)
	def getPoliciesAtEnablingMove(location:Artefact) = getPoliciesAt(location,new Move())
	def getPoliciesAtEnablingIn(location:Artefact) = getPoliciesAt(location,new In())
	
}

object knowledgeBase{
	/**
	 * The counter is shared by all knowledge bases and never reset, so each call gives a new name:
	 * var0, var1, and so on.
	 */
	private var varcount = 0
	/**
	 * This method is used to get (unique) variable names to use in queries.
	 *
	 * @return unique variable name
	 */
	def nextTmpVar = {
		val tmpVarName = "var"+varcount.toString
		varcount = varcount + 1
		tmpVarName
	}
}
