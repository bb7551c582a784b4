/*
 * Edge links two named endpoints with string metrics, undirected and without a kind unless given.
 */
package IxleNo.model.components

import scala.collection.immutable.HashMap

class Edge(val source: String,
           val target: String,
           val directed: Boolean = false,
           val edgeKind: String = "",
           val metrics_ : HashMap[String, String])
