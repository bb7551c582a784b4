/*
 * Stand-in for the knowledge-base server that Scenario.getPersistance asks (--knowledgeBase).
 * It answers GET /tkb/getData?model_id=...&id=<id> from a properties file that maps ids to a
 * persistence value (persistent, notpersistent or ask-container):
 *   java -cp target/treemaker.jar tkb.KnowledgeBaseServer <port> <data file>
 */
package tkb

import com.sun.net.httpserver.HttpServer
import java.io.FileInputStream
import java.net.{InetSocketAddress, URLDecoder}
import java.nio.charset.StandardCharsets.UTF_8
import java.util.Properties

object KnowledgeBaseServer {

  def main(args: Array[String]): Unit = {
    val server = start(args(0).toInt, args(1))
    println("Knowledge base server on http://localhost:" + server.getAddress.getPort)
  }

  /** Starts serving `dataFile` on `port` of this machine; port 0 takes a free one. */
  def start(port: Int, dataFile: String): HttpServer = {
    val persistence = new Properties()
    val in = new FileInputStream(dataFile)
    try persistence.load(in) finally in.close()

    val server = HttpServer.create(new InetSocketAddress("localhost", port), 0)
    server.createContext("/tkb/getData", exchange => {
      val query = Option(exchange.getRequestURI.getRawQuery).getOrElse("")
      val params = query.split("&").map(_.split("=", 2)).collect {
        case Array(key, value) => key -> URLDecoder.decode(value, UTF_8)
      }.toMap
      val id = params.getOrElse("id", "")
      val (code, body) = Option(persistence.getProperty(id)) match {
        case Some(value) => (200, <data><persistence>{value}</persistence></data>)
        case None => (404, <data><error>unknown id {id}</error></data>)
      }
      val bytes = body.toString.getBytes(UTF_8)
      exchange.getResponseHeaders.set("Content-Type", "application/xml")
      exchange.sendResponseHeaders(code, bytes.length)
      exchange.getResponseBody.write(bytes)
      exchange.close()
    })
    server.start()
    server
  }
}
