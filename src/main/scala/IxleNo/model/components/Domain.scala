package IxleNo.model.components

 /**
  * Enumeration consisting of the different types of domains.
  */
object Domain extends Enumeration {
  /**
   * Lets callers write Domain.Domain as the type of a value.
   */
  type Domain = Value
  val physical, cyber, virtual, other = Value
}
