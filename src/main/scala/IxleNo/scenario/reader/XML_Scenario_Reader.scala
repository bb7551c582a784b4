package IxleNo.scenario.reader

import java.io.File
import IxleNo.model.reader.XML_Model_Reader
import IxleNo.model.components._
import IxleNo.model.credentials._
import javax.xml.XMLConstants
import javax.xml.parsers.SAXParserFactory
import javax.xml.transform.stream.StreamSource
import javax.xml.validation.SchemaFactory
import org.xml.sax.{ErrorHandler, SAXParseException}
import scala.xml._
import IxleNo.scenario._

object XML_Scenario_Reader extends Reader {

  /**
   * xsd file of scenarios, relative to IxleNo root
   */
  final val xsdFileScenario = "/IxleNo/schema/IxleNo_scenario.xsd"

  def validate(xmlFile: File, xsdFile: String): Unit = {
    val factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
    val schema = try {
      factory.newSchema(getClass.getResource(xsdFile))
    } catch {
      case e: NullPointerException => {
        throw new Error("xml schema file " + xsdFile + " could not be found.")
      }
    }
    val validator = schema.newValidator()
    // external DTDs and entities are not fetched while validating
    validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "")
    validator.setErrorHandler(new ErrorHandler {
      def warning(saxpe: SAXParseException): Unit = {}
      def error(saxpe: SAXParseException): Unit = throw saxpe

      /**
       * throw exception if XML does not comply
       */
      def fatalError(saxpe: SAXParseException): Nothing = {
        throw saxpe
      }
    })
    validator.validate(new StreamSource(xmlFile))
  }

  var pwd: String = ""

  override def parse(scenarioFilename: String): Scenario = {
    val scenarioFile: File = new File(scenarioFilename)
    validate(scenarioFile, xsdFileScenario)
    // load without resolving external entities
    val parserFactory = SAXParserFactory.newInstance()
    parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false)
    parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    val rootScenario: Node = Utility.trim(XML.withSAXParser(parserFactory.newSAXParser()).loadFile(scenarioFile))
    pwd = scenarioFile.getAbsoluteFile().getParent() + "/"
    //ToDo: check for duplicate assets
    //ToDo: check that the two agents have different IDs
    rootScenario match {
      case s @ <scenario>{ _* }</scenario>    => {
        val _scen = parseScenario(rootScenario)
        _scen.id = (s \ "@id").text
        _scen.author = (s \ "@author").text
        _scen.date = (s \ "@date").text
        _scen.version = (s \ "@version").text
        _scen
      }
    }

  }

  private def parseScenario(scenarioNode: Node): Scenario = {
    val scenario: Scenario = new Scenario()
    for (scen <- scenarioNode) scen match {
      case <scenario>{ content @ _* }</scenario> =>
        for (elem <- content) {
          elem match {
            case <model>{ m_ }</model> =>
              for (m <- m_) scenario.model = XML_Model_Reader.parse(pwd + m.text)
            case e @ <actionGoal>{ _* }</actionGoal> =>
              scenario.goal = parseActionGoal(e)
              scenario.goal.attackerVar = (e \ "@attacker").text
            case e @ <locationGoal>{ _* }</locationGoal> =>
              scenario.goal = parseLocationGoal(e)
              scenario.goal.attackerVar = (e \ "@attacker").text
            case e @ <assetGoal>{ _* }</assetGoal> =>
              scenario.goal = parseAssetGoal(e)
              scenario.goal.attackerVar = (e \ "@attacker").text
            case _ =>
          }
        }
    }
    scenario
  }

  private def parseActionGoal(node: Node): ActionGoal = {
    val credentials: Credentials = parseCredentials(node \ "credentials")
    val enabledActions: Set[Action] = parseActions(node \ "enabled")
    val profit: String = (node \ "@profit").text
    new ActionGoal(credentials, enabledActions, profit)
  }

  private def parseLocationGoal(node: Node): LocationGoal = {
    val location : String = (node \ "location").text
    val profit : String = (node \ "@profit").text
    val assets: Seq[Seq[ActionArg]] = ((node \ "asset") \ "_") map (a => parseInOutArgs(a))
    new LocationGoal(assets,location,profit)
  }

   private def parseAssetGoal(node: Node): AssetGoal = {
    val asset : String = (node \ "asset").text
    val profit : String = (node \ "@profit").text
    new AssetGoal(asset,profit)
  }

  private def parseCredentials(credentials_ : Seq[Node]): Credentials = {
    val credentials: Credentials = new Credentials()
    for (cred <- credentials_) {
      for (elem <- (cred.child map (c => {
        val credentialName: String = (c \ "@name").text
        c match {
          case <credPredicate>{ pred_ @ _* }</credPredicate> =>
            parsePredicate(credentialName, pred_)
          case <credItem>{ item_ @ _* }</credItem> =>
            parseItem(credentialName, item_)
          case <credData>{ data_ @ _* }</credData> =>
            parseData(credentialName, data_)
          case e @ <credLocation>{ _* }</credLocation> =>
            Seq( new CredentialLocation( (e \ "@id").text ) )
        }
      })).flatten) yield {
        credentials.add(elem)
      }
    }
    credentials
  }

  private def parsePredicate(predicateName: String, arg_ : Seq[Node]): Seq[CredentialPredicate] = {
    //ToDo: allow for predicates as arguments?
    var args: Seq[CredentialData] = Seq.empty[CredentialData]
    for (arg <- arg_)
      (arg) match {
        case <value>{ value }</value> => args = args :+ new CredentialVal((arg \ "@id").text, value.text)
        case <variable>{ variable }</variable> => args = args :+ new CredentialVar((arg \ "@id").text, variable.text)
      }
    Seq( new CredentialPredicate( predicateName, args ) )
  }

  private def parseItem(itemName: String, argument_ : Seq[Node]): Seq[CredentialItem] = {
    var content: Seq[CredentialAsset] = Seq.empty[CredentialAsset]
    for (arg <- argument_) {
      val argName = (arg \ "@name").text
      arg match {
        case <credData>{ data_ @ _* }</credData> =>
          content = content ++ parseData(argName, data_)
        case <credItem>{ item_ @ _* }</credItem> =>
          content = content ++ parseItem(argName, item_)
      }
    }
    Seq( new CredentialItem( itemName, content ) )
  }

  private def parseData(dataName: String, data_ : Seq[Node]): Seq[CredentialData] = {
    var content: Seq[CredentialData] = Seq.empty[CredentialData]
    for (data <- data_) {
      (data) match {
        case <value>{ value }</value> => content = content :+ new CredentialVal(dataName, value.text)
        case <variable>{ variable }</variable> => content = content :+ new CredentialVar(dataName, variable.text)
      }
    }
    content
  }

  private def parseActions(enabled: Seq[Node]): Set[Action] = {
    enabled map (_.child map (act => {
      val logged = (act \ "@logged").text == "true"
      act match {
        case <in>{ args_ @ _* }</in>         => parseIn(args_, logged)
        case <out>{ args_ @ _* }</out>       => parseOut(args_, logged)
        case <move/>                         => new Move(None, logged)
        case <move>{ value }</move>          => new Move(Some(value.text), logged)
        case <eval/>                         => new Eval(None, logged)
        case <eval>{ value }</eval>          => new Eval(Some(value.text), logged)
      }

    })) flatten
  } toSet

  private def parseIn(args: Seq[Node], logged: Boolean): In = {
    new In(parseInOutArgs(args), parseInOutLoc(args), logged)
  }

  private def parseOut(args: Seq[Node], logged: Boolean): Out = {
    new Out(parseInOutArgs(args), parseInOutLoc(args), logged)
  }

  private def parseInOutArgs(args: Seq[Node]): Seq[ActionArg] = {
    /**
     * First (optionally) drop location specifier from argument list
     */
    if (args.isEmpty) Seq.empty
    else {
      val argnodes: Seq[Node] = args.last match {
        case e @ <locvalue>{ value }</locvalue> => args.dropRight(1)
        case e @ <locvar>{ value }</locvar> => args.dropRight(1)
        case e @ <locinput>{ value }</locinput> => args.dropRight(1)
        case _ => args
      }

      for (x <- argnodes)
        yield x match {
        case e @ <value>{ value }</value>           => ArgVal(value.text)
        case e @ <variable>{ varname }</variable>   => ArgVar(varname.text)
        case e @ <input>{ varname }</input>         => InputVar(varname.text)
        case e @ <wildcard/>                        => WildCard()
        case e @ <tuple>{ args_ @ _* }</tuple>      => ArgTuple(parseInOutArgs(args_))
      }
    }
  }

  private def parseInOutLoc(args: Seq[Node]): ActionArg = {
    if (args.isEmpty) Self()
    else args.last match {
      case e @ <locvalue>{ value }</locvalue> => ArgVal(value.text)
      case e @ <locvar>{ value }</locvar>     => ArgVar(value.text)
      case e @ <locinput>{ value }</locinput> => InputVar(value.text)
      case _                                  => Self()
    }
  }

}
