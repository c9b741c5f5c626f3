// Stand-in for the home hub (the PC running Komin on the LAN), which can't be had here: on 127.0.0.1 it answers
// the discovery beacon (UDP 18086, the app's Discovery.PORT, with its web port) and, over HTTP, the probe
// (GET api/state) and the pairing (POST api/pair {token}); a paired hub checks in with the stand-in cloud
// (AccountRoutes.kt hubCheckIn), as the real one does once it holds the token. Its beacon reply names [cloud], the
// cloud it is linked to, when it is given.
package life.komin.stub

import com.sun.net.httpserver.HttpServer
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import kotlin.concurrent.thread
import org.json.JSONObject

class HubStub(val name: String = "Komin PC", val cloud: String? = null) {
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /** The pairing tokens the app posted, oldest first. */
    val paired = mutableListOf<String>()

    val port: Int get() = server.address.port

    init {
        server.createContext("/api/") { ex ->
            val path = ex.requestURI.path.removePrefix("/api/")
            val (status, body) = when {
                path == "state" -> 200 to JSONObject().put("komin", 1).put("name", name)
                path == "pair" && ex.requestMethod == "POST" -> {
                    val token = JSONObject(ex.requestBody.readBytes().decodeToString()).optString("token")
                    if (hubCheckIn(token)) { paired += token; 200 to JSONObject().put("ok", true) }
                    else 403 to JSONObject().put("error", "pairing window closed")
                }
                else -> 404 to JSONObject().put("error", "not_found")
            }
            val bytes = body.toString().toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
    }

    private val beacon = DatagramSocket(null)

    fun start(): HubStub = apply {
        server.start()
        beacon.reuseAddress = true
        beacon.bind(InetSocketAddress("127.0.0.1", 18086))
        thread(isDaemon = true) {
            val buf = ByteArray(64)
            while (!beacon.isClosed) try {
                val p = DatagramPacket(buf, buf.size).also { beacon.receive(it) }
                val reply = JSONObject().put("komin", 1).put("web_port", port).put("name", name).put("cloud", cloud).toString().toByteArray()
                beacon.send(DatagramPacket(reply, reply.size, p.socketAddress))
            } catch (_: Exception) {}
        }
    }

    fun stop() { beacon.close(); server.stop(0) }
}
