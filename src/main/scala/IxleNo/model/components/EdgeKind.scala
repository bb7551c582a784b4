/*
 * Enumerates three link kinds, though Edge stores its kind as a plain string.
 */
package IxleNo.model.components

object EdgeKind extends Enumeration {
  type EdgeKind = Value
  val wireless, LAN, WAN = Value
}
