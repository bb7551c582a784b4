/*
 * Builds text labels for tree nodes from scenario objects. Each action label names the acting
 * party, and checkSE prefixes MAKE plus both ids when the scenario's own id differs from that
 * party's id. Scenario flags choose between names and ids and between short and long artefact
 * descriptions.
 */
package IxleNo.attacks.attackTrees

import IxleNo.attacks.Attacker
import IxleNo.model.components._
import IxleNo.scenario.Scenario

object NodeLabel {
  def nameorid(scenario : Scenario, art: Artefact) : String = if (scenario.useNames) art.name else art.id
  def nameorid(scenario : Scenario, art: Attacker) : String = if (scenario.useNames) (scenario.model.actors(art.getId)).name else art.getId

  /**
   * With idsOnly set this falls back to nameorid; otherwise it tags the artefact type, e.g.
   * AssetItem("key","k1") gives ITEM key k1.
   */
  def longLabel(scenario : Scenario, art: Artefact) : String = if(scenario.idsOnly) nameorid(scenario, art) else art match {
    case AssetItem(name,id)       => s"ITEM $name $id"
    case AssetData(name,id,_)     => s"DATA $name $id"
    // Joins the values with commas and no leading comma: values a and b give INFO (a,b).
    case AssetInfo(_,_,value)     => "INFO (" + value.foldLeft((true,""))({case ((flag,s),v) => (false, s + (if (flag) "" else ",") + v)})._2 + ")"
    case Actor(name,id)           => s"ACTOR $name $id"
    case Location(id)             => s"LOCATION ${art.name} $id"
  }

  def checkSE(attackerID:String, victimID:String, action:String) = {
    // Equal ids give a single leading space, e.g. " MOVE ..."; differing ids x and y give "MAKE x
    // y MOVE ...".
    val head = if(attackerID == victimID) " " else s"MAKE $attackerID $victimID "
    s"$head$action"
  }

  def label_in(scenario : Scenario, attacker:Attacker, asset:Artefact, artefact: Artefact) =
  {
    checkSE(
      scenario.attacker, attacker.getId,
      s"IN ${nameorid(scenario, attacker)} ${longLabel(scenario, asset)} ${longLabel(scenario, artefact)}"
    )
  }

  def label_out(scenario : Scenario, attacker:Attacker, asset:Artefact, artefact: Artefact) =
  {
    checkSE(
      scenario.attacker, attacker.getId,
      s"OUT ${nameorid(scenario, attacker)} ${longLabel(scenario, asset)} ${longLabel(scenario, artefact)}"
    )
  }

  def label_move(scenario : Scenario, attacker:Attacker, target:Location) =
    checkSE(
      scenario.attacker, attacker.getId,
    s"MOVE ${nameorid(scenario, attacker)} ${longLabel(scenario, target)}"
    )

  def label_force(scenario : Scenario, attacker:Attacker, target:Location) =
    checkSE(
      scenario.attacker, attacker.getId,
      s"FORCE ${nameorid(scenario, attacker)} ${longLabel(scenario, target)}"
    )

  /**
   * Overload that only prefixes an already built label.
   */
  def label_force(label : String) = "FORCE " + label

  def label_fulfill(scenario : Scenario, attacker:Attacker, target:String) =
    checkSE(
      scenario.attacker, attacker.getId,
      s"FULFILL ${nameorid(scenario, attacker)} $target"
    )
}
