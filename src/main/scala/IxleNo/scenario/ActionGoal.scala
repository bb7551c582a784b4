package IxleNo.scenario

import IxleNo.model.components.Action
import IxleNo.model.credentials.{CredentialData, CredentialItem, CredentialPredicate, Credentials}
import IxleNo.model.knowledgeBase

/**
 * A specific action both human & software agents need to achieve.
 * @param _credentials the credentials the agent need to execute this goal
 * @param _actions a representation of the action in the fact based system
 * @param profit the profit (negative cost) agents gain from executing his goal
 *
 */
case class ActionGoal(_credentials: Credentials
                      , _actions: Set[Action]
                      , override var profit: String) extends Goal(profit) {

  def credentials: Credentials = this._credentials

  def actions: Set[Action] = this._actions

  /**
   * Make this goal applicable in the knowledge base.
   * @return the query to need to be present in the knowledge base.
   */
  def toQuery: (List[String], String) = {
    val query_empty : List[String] = List()
    val vars_empty : List[String] = List()
    // Each item adds one variable and its query clauses. Items are folded first, then data, then
    // predicates, and the variable list keeps that order.
    val query_with_items = this.credentials.items.values.foldLeft(vars_empty, query_empty)
    {case ((vars, queries), ci : CredentialItem) =>
      val res = ci.handleItem
      (vars :+ res._1, queries:::res._2)}
    val query_with_data = this.credentials.data.values.foldLeft(query_with_items)
    {case ((vars, queries), cd : CredentialData) =>
    val res = cd.handleData
      (vars :+ res._1, queries:::res._2)}
    // A predicate can yield several variables, so they are concatenated rather than appended.
    val (vars, query_with_predicates) = this.credentials.predicates.values.foldLeft(query_with_data)
    {case ((vars, queries), cp : CredentialPredicate) =>
      val res = cp.handlePredicate()
      (vars:::res._1, queries:::res._2)}
    // Joins the clauses with " and ", using an empty separator before the first, so List("a(?x)",
    // "b(?y)") gives "?-a(?x) and b(?y).\n". An empty list gives "?-.\n".
    val query = "?-" + query_with_predicates.foldLeft("","")((x, y) => (x._1 + x._2 + y, " and "))._1 + ".\n"
    (vars, query)
  }

  /**
   * Create an applicable at query.
   */
  def toApplicableAtQuery(requiredNames : Set[String]): (String, String, String) =
  {
    //Query for an  attacker policy/location
    val policyVar: String = knowledgeBase.nextTmpVar
    val locationVar: String = knowledgeBase.nextTmpVar
    // The actions set must be non-empty, since head throws on an empty set.
    val query: String = "?-isPolicy(?"+policyVar+") and enables(?"+policyVar+",'"+this.actions.head+"') and contains(?"+locationVar+",?"+policyVar+")" +
      requiredNames.foldLeft("")((a: String, s: String) => a + " and requires(?"+policyVar+",'"+s+"')") + ".\n"
    (policyVar, locationVar, query)
  }

}
