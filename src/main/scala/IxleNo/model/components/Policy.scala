/*
 * Turns a policy's credentials into a query of the form ?-fact and fact, plus the variables it
 * uses and predicate name-argument pairs. Items, then data, then predicates are folded in that
 * order, each adding variables and facts to one shared accumulator.
 */
package IxleNo.model.components

import IxleNo.model.credentials._

class Policy(val credentials: Credentials,
             val actions: Set[Action],
             val id: String) {

  def toQuery: (List[String], String, List[(String, String)]) = {

    val query_empty = List[String]()
    val vars_empty = List[String]()

    val query_with_items = credentials.items.values.foldLeft((vars_empty, query_empty)) {
      case ((vars, queries), ci) =>
        val res = ci.handleItem
        (vars :+ res._1, queries ::: res._2)
    }

    val query_with_data = credentials.data.values.foldLeft(query_with_items) {
      case ((vars, queries), cd: CredentialData) =>
        val res = cd.handleData
        (vars :+ res._1, queries ::: res._2)
    }

    // Each predicate can contribute several variables, so its list is concatenated rather than
    // appended.
    val (vars, query_with_predicates) = credentials.predicates.values.foldLeft(query_with_data) {
      case ((vars, queries), cp) =>
        val res = cp.handlePredicate()
        (vars ::: res._1, queries ::: res._2)
    }
    // Pairs each predicate name with its first argument plus a trailing space; an empty argument
    // list makes head throw.
    val predicates = credentials.predicates.values.foldLeft(List[(String, String)]()) {
      case (list, cp) =>
        list :+ ((cp.name, cp.arguments.head match {
          case cdc: CredentialVal => cdc.value + " "
          case cdv: CredentialVar => cdv.name+ " "
        }))

    }

    // joins all facts with " and " into a single query
    val query = "?-"+query_with_predicates.foldLeft(("",""))  {
      // The prefix is empty only for the first fact, so facts a(X) and b(X) give "?-a(X) and
      // b(X).\n", and no facts give "?-.\n".
      case ((s, prefix), fact) => (s + prefix + fact, " and ")
    }._1 + ".\n"

    (vars, query, predicates)
  }
}
