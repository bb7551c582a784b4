/*
 * Command-line entry point that turns the arguments into a map of symbol-keyed options and reads
 * an XML scenario from the named input file. It then applies the chosen flags and values to that
 * scenario and runs three steps in order: knowledge-base initialisation, distribution over the
 * model, and attack generation. Console output from these steps is discarded unless --verbose is
 * given. Any throwable, including an unknown option, is reported on stderr and ends the process
 * with exit code -1.
 */
package IxleNo
import IxleNo.attacks.attackGenerator
import IxleNo.scenario.reader.XML_Scenario_Reader
import java.io.OutputStream
import java.io.PrintStream

/**
 * Main object
 * 
 */

object Main {

  val revision = "$Rev$"
  val revisionDate = "$LastChangedDate$"
  

  /**
   * main entry point, called by Java -jar api
   * @param args, command line arguments
   */
  
  def main(args: Array[String]): Unit = {

    val arglist = args.toList

    try {
      // Each recognised flag adds or removes a key, then recurses on the rest of the list, so
      // later flags win: "--overwrite --nooverwrite" leaves no 'overwrite key. Options that take a
      // value consume two elements.
      def nextOption(map: Map[Symbol, Any], list: List[String]): Map[Symbol, Any] = {
        list match {
          case Nil => map
          case ("--usenames") :: tail =>
            nextOption(map ++ Map('usenames -> "set"), tail)
          case ("--overwrite") :: tail =>
            nextOption(map ++ Map('overwrite -> "set"), tail)
          case ("--nooverwrite") :: tail =>
            nextOption(map - 'overwrite, tail)
          case ("--combinedAT") :: tail =>
            nextOption(map ++ Map('combined -> "set"), tail)
          case ("--nocombinedAT") :: tail =>
            nextOption(map - 'combined, tail)
          case ("--individualAT") :: tail =>
            nextOption(map ++ Map('individual -> "set"), tail)
          case ("--noindividualAT") :: tail =>
            nextOption(map - 'individual, tail)
          case ("--outputdir") :: path :: tail =>
            nextOption(map ++ Map('ATpwd -> path), tail)
          case ("--prefix") :: prefix :: tail =>
            nextOption(map ++ Map('ATprefix -> prefix), tail)
          case ("--knowledgeBase") :: kb :: tail =>
            nextOption(map ++ Map('kb -> kb), tail)
          case ("--singleattacker") :: tail =>
            nextOption(map ++ Map('singleattacker -> "set"), tail)
          case ("--singlechildren") :: tail =>
            nextOption(map ++ Map('singlechildren -> "set"), tail)
          case ("--unfoldmake") :: tail =>
            nextOption(map ++ Map('unfoldmake -> "set"), tail)
          case ("--idsonly") :: tail =>
            nextOption(map ++ Map('idsonly -> "set"), tail)  
          case ("--verbose") :: tail =>
            nextOption(map ++ Map('verbose -> "set"), tail)  
          // Only a single last element becomes the input file, so the scenario path must follow
          // every option. A trailing "--outputdir" with no path also lands here and is taken as
          // the file name; list.tail is Nil at this point, which ends the recursion.
          case string :: Nil => 
            nextOption(map ++ Map('infile -> string), list.tail)
          // The Error is caught by the outer handler, which prints "Error: Unknown option X" after
          // the usage text and exits with -1.
          case option :: tail => {
            
            usage
            
            throw new Error("Unknown option " + option)
          }
        }
      }
      // Seeding 'individual makes individual trees the default; only --noindividualAT removes it.
      val options = nextOption(Map('individual -> "set"), arglist)

      // The check runs before any scenario is read, so a missing file name prints usage and exits
      // without touching the reader.
      if (!(options contains 'infile)) {
        usage
        System.err.println("no input file specified")
        System.exit(-1)
      }

      
      
      // The stream drops every byte, so wrapping it in a PrintStream gives a Console target that
      // prints nothing.
      val sink = new OutputStream( ) { override def write( b:Int ):Unit={} }
      val ps=if ( options contains 'verbose )
               Console.out 
             else 
               new PrintStream( sink )

             // Only Scala Console output inside this block is redirected, and System.err is
             // untouched, so error messages still appear in quiet mode.
             Console.withOut (ps) {
               
        // The cast holds because 'infile is only ever stored as a String.
        val scenario = XML_Scenario_Reader.parse(options('infile).asInstanceOf[String])
        
        // A missing key just skips the setter call, and the setters take no arguments, so they can
        // only switch settings on.
        if (options contains 'overwrite) scenario.setOverwrite
        if (options contains 'combined) scenario.setCombined
        if (options contains 'individual) scenario.setIndividual
        if (options contains 'singleattacker) scenario.setSingleAttacker
        if (options contains 'singlechildren) scenario.setAllowSingleChildren
        if (options contains 'unfoldmake) scenario.setUnfoldMakeNodes
        if (options contains 'idsonly) scenario.setIdsOnly
        if (options contains 'usenames) scenario.setUseNames

        if (options contains 'kb)
          scenario.kbServer = options('kb).asInstanceOf[String]
        if (options contains 'ATpwd)
          scenario.pwdATs = options('ATpwd).asInstanceOf[String]
        if (options contains 'ATprefix)
          scenario.prefix = options('ATprefix).asInstanceOf[String]

        /*
         * Init the knowledgeBase part of the scenario  
         */
        scenario.initKnowledgebase

        /*
         * Distribute tasks and assets from an actor to it's subactors
         */
        scenario.model.distribute

        /*
         * Iterate over all attackers: derive attack graph and At from it
         */
        attackGenerator.generate(scenario)
      }

    } catch {
      // Catching Throwable covers the unknown-option Error as well as reader and generation
      // failures. If the message is null, the output reads "Error: null".
      case e: Throwable =>
        System.err.println("Error: " + e.getMessage)
        
        
        System.exit(-1)
    }

  }

  /**
   * Prints the help text to stderr; it is shown both for an unknown option and for a missing input
   * file.
   */
  def usage = {
    Console.err.println("""-----------------------------------------------------------------------
Useage
java -jar path/to/treemaker.jar 
     [--outputdir path/to/dir][--overwrite][--combinedAT][--individualAT] 
     path/to/scenario
-----------------------------------------------------------------------
--[no]combinedAT          optional, create one combined attack tree
                          default=false
--[no]individualAT        optional, create individual attack trees
                          default=true
--[no]overwrite           optional, force overwriting of attack tree files
                          default=false
--singleattacker          optional, assume individual attackers, no social engineering
                          default=false
--singlechildren          optional, erase nodes with only a single child
                          default=false
--idsonly                 emit only action name and ids in treemaker leafs
                          default=false
--outputdir path/to/dir   optional, directory where to create attack trees
                          default=.
--prefix                  specify prefix for name of generated files. Attacker names and combined will be appended.
                          default=""
path/to/scenario/file     specifies the scenario to analyse
-----------------------------------------------------------------------

""")

  }
}
