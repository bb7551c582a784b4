package IxleNo.model.reader

import IxleNo.model.Model
import IxleNo.model.components._
import IxleNo.model.credentials._
import javax.xml.transform.stream.StreamSource
import javax.xml.validation.{Schema, SchemaFactory}
import org.xml.sax.SAXParseException
import org.xml.sax.helpers.DefaultHandler

import scala.collection.immutable.HashMap
import scala.xml._

/**
  * reader for models in text format
  */
object XML_Model_Reader extends Reader {

  final val xsdFileSystem = "/IxleNo/schema/IxleNo_model.xsd"

  def validate(xmlFile: java.io.File, xsdFile: String): Unit = {
    import javax.xml.XMLConstants
    val factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
    val schema: Schema = try {
      factory.newSchema(getClass.getResource(xsdFile))
    } catch {
      case _: NullPointerException => throw new Error("xml schema file " + xsdFile + " could not be found.")
    }
    val validator = schema.newValidator()
    // the model file may not pull in external entities or DTDs
    validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "")

    validator.setErrorHandler(ValidationErrorHandler)
    validator.validate(new StreamSource(xmlFile))
  }

  /** parses the given file and makes a model from it
    *
    * @param filenameSystem the system file
    * @return Model representing the system
    */
  override def parse(filenameSystem: String): Model = {
    //parse the system file
    val xmlFile = new java.io.File(filenameSystem)
    if (!xmlFile.exists || !xmlFile.canRead) throw new Error("xml file " + filenameSystem + " does not exist or is not readable.")
    validate(xmlFile, xsdFileSystem)
    val rootSystem = Utility.trim(XML.loadFile(filenameSystem))
    rootSystem match {
      case <system>{_*}</system> => parseModel(rootSystem)
    }
  }

  private def parseModel(sys: Node): Model = {
    val model: Model = new Model
    model.author = (sys \ "@author").text
    model.date = (sys \ "@date").text
    model.version = (sys \ "@version").text
    model.id = (sys \ "@id").text
    sys match {
      case <system>{contents@_*}</system> =>
        contents.foreach {
          case <title>{title_}</title> => model.name = title_.text
          case <locations>{locs@_*}</locations> => locs.map(loc => parseLocation(model, loc))
          case <edges>{edges_ @_*}</edges> => edges_.map(edge => parseEdge(model, edge))
          case <assets>{assets_ @_*}</assets> => assets_.map(asset => parseAssets(model, asset))
          case <actors>{actors_ @_*}</actors> => actors_.map(actor => parseActor(model, actor))
          case <policies>{policies_ @_*}</policies> => policies_.map(policy => parsePolicy(model, policy))
          case <processes>{procs_ @_*}</processes> => procs_.map(proc => parseProcess(model, proc))
          case <predicates>{preds_ @_*}</predicates> => preds_.map(pred => parsePredicate(model, pred))
          case <metrics>{_*}</metrics> =>
          case _ =>
        }
    }
    model
  }

  private def parseLocation(model: Model, loc: Node): Unit = {
    val id = (loc \ "@id").text
    model.addLocation(Location(id))
  }

  private def parsePolicy(model: Model, node: Node): Unit = {
    val credentials_ = parseCredentials((node \ "credentials")) // collect the credentials
    val enabledActions_ = parseEnabled((node \ "enabled")) // make a set of actions
    val locations_ : List[String] = (node \ "atLocations").text.split(" ").toList // make a list of locations
    val id = (node \ "@id").text
    model.addPolicy(credentials_, enabledActions_, locations_, id)
  }

  private def parseCredentials(credentials_ : Seq[Node]): Credentials = {
    val credentials = new Credentials()

    credentials_.foreach { cred =>
      cred.child.map { child =>
        val credentialName = (child \ "@name").text.replace("-", "_")
        child match {
          case <credPredicate>{pred_ @_*}</credPredicate> => parsePredicate(credentialName, pred_)
          case <credItem>{item_ @_*}</credItem> => parseItem(credentialName, item_)
          case <credData>{data_ @_*}</credData> => parseData(credentialName, data_)
          case <credLocation>{_*}</credLocation> => Seq(new CredentialLocation((child \ "@id").text))
        }
      }.flatten.map(elem => credentials.add(elem))
    }
    credentials
  }

  private def parsePredicate(predicateName: String, arg_ : Seq[Node]): Seq[CredentialPredicate] = {
    val args = arg_.map { x =>
      x match {
        case <value>{value}</value> => new CredentialVal((x \ "@id").text, value.text)
        case <variable>{variable}</variable> => new CredentialVar((x \ "@id").text, variable.text)
      }
    }
    Seq(new CredentialPredicate(predicateName, args))
  }

  private def parseItem(itemName: String, argument_ : Seq[Node]): Seq[CredentialItem] = {
    val content = argument_.map{ arg =>
      val argName = (arg \ "@name").text
      arg match {
        case <credData>{data_ @_*}</credData> => parseData(argName, data_)
        case <credItem>{item_ @_*}</credItem> => parseItem(argName, item_)
      }
    }.flatten
    Seq(new CredentialItem(itemName, content))
  }

  private def parseData(dataName: String, data_ : Seq[Node]): Seq[CredentialData]={
    data_.map { data =>
      data match {
        case <value>{value}</value> => new CredentialVal(dataName, value.text)
        case <variable>{variable}</variable> => new CredentialVar(dataName, variable.text)
      }
    }
  }

  private def parseEnabled(enabled: Seq[Node]): Set[Action] = {
    enabled.map(xs => xs.child.map(x => parseAction(x))).flatten.toSet
  }

  private def parseAction(action: Node): Action={
    action match{
        case <in>{args_ @_*}</in> => parseIn(args_, (action \ "@logged").text == "true")
        case <out>{args_ @_*}</out> => parseOut(args_, (action \ "@logged").text == "true")
        case <move/> => Move(None, (action \ "@logged").text == "true")
        case <move>{value}</move> => Move(Some(value.text), (action \ "@logged").text == "true")
        case <eval/> => Eval(None, (action \ "@logged").text == "true")
        case <eval>{value}</eval> => Eval(Some(value.text), (action \ "@logged").text == "true")

    }
  }

  private def parseIn(args: Seq[Node], logged: Boolean): In = {
    new In(parseInOutArgs(args), parseInOutLoc(args), logged)
  }

  private def parseOut(args: Seq[Node], logged: Boolean): Out = {
    new Out(parseInOutArgs(args), parseInOutLoc(args), logged)
  }

  private def parseInOutArgs(args: Seq[Node]): Seq[ActionArg] = {
    if (args.isEmpty) Seq.empty
    else {
      val argnodes = args.last match {
        case <locval>{_}</locval> => args.dropRight(1)
        case <locvar>{_}</locvar> => args.dropRight(1)
        case <locinput>{_}</locinput> =>args.dropRight(1)
        case _ => args
      }
      argnodes.map { x =>
        x match {
          case <value>{value}</value> => ArgVal(value.text)
          case <variable>{varname}</variable> => ArgVar(varname.text)
          case <input>{varname}</input> => InputVar(varname.text)
          case <wildcard/> => WildCard()
          case <tuple>{args_ @_*}</tuple> => ArgTuple(parseInOutArgs(args_))
        }
      }
    }
  }

  private def parseInOutLoc(args: Seq[Node]): ActionArg = {
    if (args.isEmpty) Self()
    else {
      args.last match {
        case <locval>{value}</locval> => ArgVal(value.text)
        case <locvar>{value}</locvar> => ArgVar(value.text)
        case <locinput>{value}</locinput> => InputVar(value.text)
        case _ => Self()
      }
    }
  }

  private def parseProcess(model: Model, process:Node): Unit={
    val id:String=(process\"@id").text
    val locs:List[String]=(process \ "atLocations").text.split(" ").toList
    val actions:Seq[Action]=(process\"actions").map(x=>(x.child.map(y=>parseAction(y))))
      .flatten
    model.addProcess(id, actions, locs)
  }

  private def parseEdge(model: Model, _edge: scala.xml.Node): Unit = {
    val directed = (_edge \ "@directed").text == "true"
    val kind = (_edge \ "@kind").text
    val source = (_edge \ "source").text
    val target = (_edge \ "target").text
    val metrics: HashMap[String, String] = parseMetrics((_edge \ "metrics"))

    model.addEdge(new Edge(source, target, directed, kind, metrics))
  }

  private def parseMetrics(metrics: Seq[Node]): HashMap[String, String] = {
    metrics.foldLeft(HashMap.empty[String, String])((map, x) => x.child.foldLeft(map)((innermap, y) => innermap + ((y \ "@name").text -> (y \ "@value").text)))
  }

  private def parseAssets(model: Model, _assets: Seq[scala.xml.Node]): Seq[Unit] = {
    _assets.map(parseAsset(model, _))
  }

  private def parseAsset(model: Model, _asset: scala.xml.Node): Unit = {
    val name = (_asset \ "@name").text
    val id = (_asset \ "@id").text
    val asset: Asset = _asset match {
      case <item>{_*}</item> =>
        AssetItem(name, id)
      case <data>{_*}</data> =>
        val value = (_asset \ "@value").text
        AssetData(name, id, value)
      case <info>{_*}</info> =>
        val values=(_asset\ "value").map(x=>x.child.map(y=>y.text)).flatten
        AssetInfo(name, id, values)
    }
    val locs :List[String]= (_asset \ "atLocations").text.split(" ").toList
    model.addAsset(asset, locs)
  }

  private def parseActor(model: Model, _actor: scala.xml.Node): Unit = {
    val id = (_actor \ "@id").text
    var name = (_actor \ "@name").text
    if (name.isEmpty)
      name = id
    val locs = (_actor \ "atLocations").text.split(" ").toList
    model.addActor(Actor(name, id), locs)
  }

  private def parsePredicate(model: Model, _pred: scala.xml.Node): Unit = {
    val name = (_pred \ "@id").text
    val arity = (_pred \ "@arity").text.toInt
    _pred match {
      case <predicate>{values@_*}</predicate> => values.map{x =>
        model.addPredicate(name.replaceAll("-", "_"), arity, x.text.split(" ").toList)}
    }
  }

  object ValidationErrorHandler extends DefaultHandler {
    override def warning(e: SAXParseException): Unit = {}

    override def error(e: SAXParseException): Unit = throw e

    override def fatalError(e: SAXParseException): Nothing = throw e

    def printInfo(e: SAXParseException): Unit = {
      println("   Public ID: " + e.getPublicId)
      println("   System ID: " + e.getSystemId)
      println("   Line number: " + e.getLineNumber)
      println("   Column number: " + e.getColumnNumber)
      println("   Message: " + e.getMessage)
    }
  }
}
