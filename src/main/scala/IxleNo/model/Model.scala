/*
 * Holds a mutable model of locations, actors, assets, policies, processes and predicates, each
 * keyed by string id in immutable HashMaps that are replaced on every add. The add methods fill
 * both the per-kind map and the shared artefacts map, register names, and record placements in
 * locatedAt, while addEdge builds the edgesIn and edgesOut adjacency lists. distribute is meant to
 * run after the adds, because it pushes each item, data or info asset into the tuple space of
 * every artefact listed as its location. findPaths walks edgesOut for loop-free routes, and toJSON
 * flattens nodes, adjacency and placements into one JSON object.
 */
package IxleNo.model

import IxleNo.model.components._
import IxleNo.model.credentials.Credentials
import IxleNo.scenario.Scenario

import scala.collection.immutable.HashMap
import org.json.simple.{JSONArray, JSONObject}

class Model {
 // Meta-data of the model
  private var _author: String = ""
  def author = _author
  def author_=(newVal: String): Unit = _author = newVal
  private var _date: String = ""
  def date = _date
  def date_=(newVal: String): Unit = _date = newVal
  private var _version: String = ""
  def version = _version
  def version_=(newVal: String): Unit = _version = newVal
  private var _id: String = ""
  def id = _id
  def id_=(newVal: String): Unit = _id = newVal
  private var _name: String = ""
  def name = _name
  def name_=(newVal: String): Unit = _name = newVal
  private var _scenario: Scenario = null
  def scenario = _scenario
  def scenario_=(newVal: Scenario) = _scenario = newVal

  // Model collections
  private var _artefacts: HashMap[String, Artefact] = HashMap.empty
  def artefacts: HashMap[String, Artefact] = _artefacts
  private var _actors: HashMap[String, Actor] = HashMap.empty
  def actors: HashMap[String, Actor] = _actors
  private var _items: HashMap[String, AssetItem] = HashMap.empty
  def items: HashMap[String, AssetItem] = _items
  private var _info: HashMap[String, AssetInfo] = HashMap.empty
  def info: HashMap[String, AssetInfo] = _info
  private var _data: HashMap[String, AssetData] = HashMap.empty
  def data: HashMap[String, AssetData] = _data
  private var _location: HashMap[String, Location] = HashMap.empty
  def location: HashMap[String, Location] = _location
  /**
   * Checks the kinds in the order item, data, info, location, and returns from the first map that
   * holds the id; actors, policies and unknown ids throw an Error.
   */
  def asset(id : String): Asset = {
    if (isItem(id)) {
      items(id)
    }
    else if (isData(id)) {
      data(id)
    }
    else if (isInfo(id)) {
      info(id)
    }
    else if (isLocation(id)) {
      location(id)
    }
    else {
      throw new Error(id + " is no asset.")
    }
  }


  // Name to ids mapping
  private var _name2ids: Map[String, List[String]] = HashMap.empty

  // Location relationships
  private var _locatedAt: HashMap[String, List[String]] = HashMap.empty
  def locatedAt = _locatedAt
  private var _policiesAt: HashMap[String, Set[String]] = HashMap.empty
  def policiesAt = _policiesAt

  // Edge relationships
  private var _edgesIn: HashMap[String, List[String]] = HashMap.empty
  def edgesIn = _edgesIn
  private var _edgesOut: HashMap[String, List[String]] = HashMap.empty
  def edgesOut = _edgesOut

  // Predicates and policies
  private var _predicates: HashMap[String, List[Predicate]] = HashMap.empty
  def predicates = _predicates
  private var _policies: HashMap[String, Policy] = HashMap.empty
  def policies = _policies
  private var _processes: HashMap[String, Process] = HashMap.empty
  def processes = _processes

  // The builders
  def addLocation(loc: Location): Unit = {
    _artefacts += (loc.id -> loc)
    _location += (loc.id -> loc)
    addName(loc.name, loc.id)
  }
  /**
   * Adds the policy id to the policiesAt set of each listed location, so adding the same policy
   * twice at one location leaves a single entry.
   */
  def addPolicy(credentials: Credentials,
                actions: Set[Action],
                locations: List[String],
                id: String): Unit = {
    val policy: Policy = new Policy(credentials, actions, id = id)
    _policies += (policy.id -> policy)
    // Used only for its side effect; the mapped result is discarded.
    locations.map { x =>
      _policiesAt += (x -> (if (_policiesAt.contains(x)) _policiesAt(x) + policy.id
      else Set(policy.id)))
    }
    // rememberLocations replaces any placement stored earlier under this id.
    rememberLocations(id, locations)
  }
  def addProcess(id: String,
                 actions: Seq[Action],
                 locations: List[String]): Unit = {
    val process = new Process(id, actions)
    _processes += (process.id -> process)
    rememberLocations(id, locations)
  }
  /**
   * Repeated edges collapse in this set, but addEdge still appends to the adjacency lists on each
   * call, so a repeated edge appears twice in edgesIn and edgesOut.
   */
  var _edges: Set[Edge] = Set.empty
  def addEdge(edge: Edge): Unit = {
    _edges += edge
    _edgesIn += (edge.target -> (if (_edgesIn.contains(edge.target)) _edgesIn(edge.target) :+ edge.source else List(edge.source)))
    _edgesOut += (edge.source -> (if (_edgesOut.contains(edge.source)) _edgesOut(edge.source) :+ edge.target else List(edge.target)))
    // An undirected edge is also stored reversed; for example, undirected a-b gives edgesOut(a) =
    // [b] and edgesOut(b) = [a].
    if (!edge.directed) {
      _edgesIn += (edge.source -> (if (_edgesIn.contains(edge.source)) _edgesIn(edge.source) :+ edge.target else List(edge.target)))
      _edgesOut += (edge.target -> (if (_edgesOut.contains(edge.target)) _edgesOut(edge.target) :+ edge.source else List(edge.source)))
    }
  }
  def addAsset(asset: Asset, locations: List[String]): Unit = {
    _artefacts += (asset.id -> asset)
    asset match {
      case data: AssetData => _data += (data.id -> data)
      case item: AssetItem => _items += (item.id -> item)
      case info: AssetInfo => _info += (info.id -> info)
      // Any asset that is not AssetData, AssetItem or AssetInfo throws here; locations are added
      // through addLocation instead, which records no placement.
      case _ => throw new Error("unexpected asset")
    }
    addName(asset.name, asset.id)
    rememberLocations(asset.id, locations)
  }
  def addActor(act: Actor, locations: List[String]): Unit = {
    _artefacts += (act.id -> act)
    _actors += (act.id -> act)
    addName(act.name, act.id)
    rememberLocations(act.id, locations)
  }
  def addPredicate(name: String, arity: Int, values: List[String]): Unit = {
    // The number of values must equal the arity; for example, arity 2 with values [x] throws.
    if (values.length != arity) throw new Error("predicate " + name
      + " expects " + arity
      + " arguments but has " + values.length
    )
    val pred: Predicate = Predicate(name, arity, values)
    // Predicates are grouped by name, so several facts with the same name accumulate in one list
    // in call order.
    _predicates += (name -> (if(_predicates.contains(name)) _predicates(name) :+ pred else List(pred)))
  }
  def rememberLocations(id: String, locations: List[String]): Unit = {
    // Empty strings are dropped before the check; [""] throws, while ["", "room"] is stored as
    // ["room"].
    if (locations.filter(_ != "").length == 0)
      throw new Error("TreeMaker: Id " + id + " is not located anywhere.")
    _locatedAt += (id -> locations.filter(_ != ""))
  }
  /**
   * Only ids in the items, data or info maps are copied; actors are placed in locatedAt but
   * skipped here.
   */
  def distribute = {
    _locatedAt.map { case (id, locs) => {
      if (locs.isEmpty)
        throw new Error("TreeMaker: Id " + id + " is not located anywhere!")
      if (_artefacts.contains(id) && (_items.contains(id) || _data.contains(id) || _info.contains(id) ) ) {
        val artefact = _artefacts(id)
        locs.map { loc =>
          // Looks each location up in _artefacts, so a location id that was never registered makes
          // the lookup throw.
          _artefacts(loc).tupleSpace.add(artefact)
        }
      }
    }}
  }
  def addName(name: String, id: String): Unit = {
    _name2ids += (name -> (if (_name2ids.contains(name)) _name2ids(name) :+ id else List(id)))
  }
  /**
   * An unknown name falls back to a one-element list holding the name itself, so callers may pass
   * ids and names alike.
   */
  def getIds4Name(name: String): List[String] = if (_name2ids.contains(name)) _name2ids(name) else List(name)
  // Predicates over identifiers
  def isAsset(x: String): Boolean = isData(x) || isItem(x) || isLocation(x) || isInfo(x)
  def isPolicy(x: String): Boolean = _policies.contains(x)
  def isActor(x: String): Boolean = _actors.contains(x)
  def isItem(x: String): Boolean = _items.contains(x)
  def isInfo(x: String): Boolean = _info.contains(x)
  def isData(x: String): Boolean = _data.contains(x)
  def isLocation(x: String): Boolean = _location.contains(x)

  def findPath(start: String,
               target: String): List[List[String]] = findPaths(start, target)
  // finds paths without loops
  def findPaths(source: String,
                dest: String): List[List[String]] = {
    // Depth-first search that extends curPath and excludes nodes already on it, so no path
    // revisits a node; for example, with edges a->b, b->c and a->c, findPaths(a, c) returns
    // [[a,b,c],[a,c]], and source equal to dest gives [[source]].
    def loop(curNode: String, curPath: List[String]): List[List[String]] = {
      if (curNode == dest) List(curPath)
      else if (!_edgesOut.contains(curNode)) List() // a dead end holds no path to dest
      else {
        val candidates = _edgesOut(curNode).filter(n => !curPath.contains(n))
        candidates.flatMap(n => loop(n, curPath :+ n))
      }
    }
    loop(source, List(source))
  }

  /**
   * Location ids map to arrays of their outgoing targets, and actor and asset ids map to arrays of
   * their locations, all as top-level keys; a later put overwrites an earlier one under the same
   * id.
   */
  def toJSON = {
    val model: JSONObject = new JSONObject()
    // collect nodes into JSON arrays
    val nodes: JSONArray = new JSONArray()
    val actors: JSONArray = new JSONArray()
    val assets: JSONArray = new JSONArray()
    location.keys.map(x => nodes.add(x))
    _actors.keys.map(x => actors.add(x))
    items.keys.map(x => assets.add(x))
    info.keys.map(x => assets.add(x))
    data.keys.map(x => assets.add(x))
    location.keys.map { case (src) => {
      val targets = new JSONArray()
      if (_edgesOut.contains(src)) {
        _edgesOut(src).map { case (target) =>
          targets.add(target)
        }
      }
      model.put(src, targets)
    }
    }
    _actors.keys.map { case (id) => {
      val locs = new JSONArray()
      if (_locatedAt.contains(id)) {
        _locatedAt(id).map { case (loc) =>
          locs.add(loc)
        }
      }
      model.put(id, locs)
    }
    }
    items.keys.map { case (id) => {
      val locs = new JSONArray()
      if (_locatedAt.contains(id)) {
        _locatedAt(id).map { case (loc) =>
          locs.add(loc)
        }
      }
      model.put(id, locs)
    }}
    info.keys.map { case (id) => {
      val locs = new JSONArray()
      if (_locatedAt.contains(id)) {
        _locatedAt(id).map { case (loc) =>
          locs.add(loc)
        }
      }
      model.put(id, locs)
    }
    }
    data.keys.map { case (id) => {
      val locs = new JSONArray()
      if (_locatedAt.contains(id)) {
        _locatedAt(id).map { case (loc) =>
          locs.add(loc)
        }
      }
      model.put(id, locs)
    }
    }
    // These three keys are written last, so they win over any id with the same name.
    model.put("MODELnodes", nodes)
    model.put("MODELactors", actors)
    model.put("MODELassets", assets)
    model
  }
}
