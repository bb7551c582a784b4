/*
 * Exposes a Model to Java callers as plain java.util collections of strings. readFile parses an
 * XML file and calls distribute on the model before returning it. Each query method takes that
 * model and copies node names, actors, neighbours, edge metrics, policy contents, asset ids or
 * predicate arguments into a fresh HashSet or HashMap.
 */
package IxleNo.apis

import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

import IxleNo.model.Model
import IxleNo.model.components.AssetTuplespace
import IxleNo.model.components.Policy
import IxleNo.model.credentials._
import IxleNo.model.reader.XML_Model_Reader

object JavaAPI {
  def readFile(filename: String): Model = {
      val model = XML_Model_Reader.parse(filename)
    model.distribute
    return model
  }
  
  def getNodes(model: Model): HashSet[String] = {
    var set: HashSet[String] = new HashSet()
    for (node <- model.location.keys) set.add(node)
    return set
  }
  
  def getActors(model: Model): HashSet[String] = {
    var set: HashSet[String] = new HashSet()
    for (node <- model.actors.keys) set.add(node)
    return set
  }
  
  def getSuccessors(model: Model, node: String): HashSet[String] = {
    var set: HashSet[String] = new HashSet()
    // A node with no outgoing entry gives an empty set instead of a failed lookup.
    if (model.edgesOut contains node) {
      for (node <- model.edgesOut(node)) set.add(node)
    }
    
    return set
  }
  
  /**
   * Merges the metrics of every matching edge into one map. Later edges in _edges order overwrite
   * earlier ones on a shared key, so edges carrying cost=1 and then cost=2 yield cost=2.
   */
  def getMetrics(model:Model, src: String, tgt: String): HashMap[String, String] = {
   
    // undirected edges match in either direction
    val edges = model._edges
    	.filter(e => 
    	  (e.source == src && e.target == tgt) ||
    	  (!e.directed && e.target == src && e.source == tgt))
   
	 
  
    val map = new HashMap[String, String]()
    
	    
    val m = edges.foldLeft(map){ 
        (m,v) =>
        v.metrics_.foldLeft(m){
         
           (mm,kv) =>
             
           mm.put(kv._1, kv._2)
           mm
	     }   
     }
      
   
    return m
  }
  
  def getPredecessors(model: Model, node: String): HashSet[String] = {
    var set: HashSet[String] = new HashSet()
    for (node <- model.edgesIn(node)) set.add(node)
    return set
  }
  
  def getPolicies(model: Model, node: String): HashSet[String] = {
    var set: HashSet[String] = new HashSet()
    // A node with no policies gives an empty set.
    if (model.policiesAt contains node) {
      for (id <- model.policiesAt(node)) set.add(id)
    }
    return set
  }
  
  /**
   * Location, item, data and predicate names all go into one set, so the same name used by two
   * kinds appears once.
   */
  def getCredentials(model: Model, policyId: String): HashSet[String] = {
    var set: HashSet[String] = new HashSet()
    val policy: Policy = model.policies(policyId)
    val credentials: Credentials = policy.credentials
    for (loc <- credentials.locs.values) set.add(loc.name)
    for (item <- credentials.items.values) set.add(item.name)
    for (data <- credentials.data.values) set.add(data.name)
    for (pred <- credentials.predicates.values) set.add(pred.name)
    return set
  }
  
  def getActions(model: Model, policyId: String): HashSet[String] = {
    var set: HashSet[String] = new HashSet()
    val policy: Policy = model.policies(policyId)
    // Each action is reported by its toString form.
    for (action <- policy.actions) set.add(action.toString)
    return set
  }
  
  def getAssets(model: Model, id: String): HashSet[String] = {
    var set: HashSet[String] = new HashSet()
    val tSpace: AssetTuplespace = model.artefacts(id).tupleSpace
    for (item <- tSpace.items.values) set.add(item.id)
    for (data <- tSpace.data.values) set.add(data.id)
    return set
  }
  
  def getPredicates(model: Model): HashSet[String] = {
    var set = new HashSet[String]
    for (pred <- model.predicates.keys) set.add(pred)
    return set
  }
  
  /**
   * Each predicate instance becomes a list of its arguments in order. Instances with identical
   * arguments collapse into one entry, because ArrayList equality compares elements.
   */
  def getPredicateValues(model: Model, predicateName: String): HashSet[ArrayList[String]] = {
    var set = new HashSet[ArrayList[String]]
    val predicate = model.predicates(predicateName)
    for (pred <- predicate) {
      var list = new ArrayList[String]
      for (arg <- pred.arguments) list.add(arg)
      set.add(list)
    }
    
    return set
  }
  
}
