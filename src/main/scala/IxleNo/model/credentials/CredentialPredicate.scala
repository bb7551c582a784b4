/*
 * Named predicate over credential data arguments, rendered as a single query atom. handlePredicate
 * writes each variable argument as ?varname and each concrete one as a quoted value. It returns an
 * empty first list and the atom alone in the second list.
 */
package IxleNo.model.credentials

/**
 * Predicate expressing a relationship between credentials data
 */
class CredentialPredicate(override val name: String,
  private[this] val _arguments: Seq[CredentialData]) extends CredentialArtefact(name) {

  def arguments = _arguments
  override def toString: String = name + _arguments.foldLeft[String]("")((s, a) => s + " " + a.toString())

  def handlePredicate(): (List[String], List[String]) = {
    // The fold pair carries the separator for the next argument, empty before the first. For
    // example, predicate "eq" with variable "u" and value "bob" yields eq(?u, 'bob').
    val argString = arguments.foldLeft[(String, String)](("", "")) {
      (a: (String, String), cd: CredentialData) =>
        {
          val (s, prefix) = a
          val cdString = {
            cd match {
              case v: CredentialVar => "?" + v.varname
              case v: CredentialVal => "'" + v.value + "'"
            }
          }
          (s + prefix + cdString, ", ")
        }
    }
    val varString = arguments.foldLeft[(String, String)](("", "")) {
      (a: (String, String), cd: CredentialData) =>
        {
          val (s, prefix) = a
          val cdString = {
            cd match {
              case v: CredentialVar => v.varname
              case _ => ""
            }
          }
          (s + prefix + cdString, ", ")
        }
    }

    (List.empty[String],
      List(name + "(" + argString._1 + ")"))
  }
}
