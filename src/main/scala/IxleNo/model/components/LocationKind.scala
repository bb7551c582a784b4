/*
 * Enumerates two location kinds, physical and cyber, as Enumeration values.
 */
package IxleNo.model.components

object LocationKind extends Enumeration {
  type LocationKind = Value
  val physical, cyber = Value
}
