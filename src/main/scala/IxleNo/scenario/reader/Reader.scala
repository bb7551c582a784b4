package IxleNo.scenario.reader

import IxleNo.scenario.Scenario

/** Trait for a scenario parser. */
trait Reader {

	/** From filename to scenario. */
	def parse(filenameScenario : String) : Scenario

}
