package IxleNo

import org.json.simple.{JSONArray, JSONObject}

package object model {

  /**
   * json-simple's JSONArray and JSONObject are raw Java collections; these let Model.toJSON add
   * and put plain Scala values into them.
   */
  implicit class JSONArrayAdd(array: JSONArray) {
    def add(x: Any): Boolean = array.asInstanceOf[java.util.List[Any]].add(x)
  }

  implicit class JSONObjectPut(obj: JSONObject) {
    def put(key: Any, value: Any): Any = obj.asInstanceOf[java.util.Map[Any, Any]].put(key, value)
  }
}
