// Stand-in for a new Komin strip in setup mode, which can't be had here: a TCP server on 127.0.0.1 that
// answers the strip's two setup commands (one per connection, a line each way), as StripProvisioner speaks them:
//   up:ip:<server address> -> up:ip:ip_ok        up:connect:<ssid>:<password> -> up:connect:connect_ok
// Once it has both, it "joins" the home Wi-Fi: [joined] gets the server address, the SSID and the password.
package life.komin.stub

import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

class StripDevice(private val joined: (server: String, ssid: String, password: String) -> Unit) {
    private val socket = ServerSocket(0, 4, InetAddress.getByName("127.0.0.1"))
    val port: Int get() = socket.localPort
    /** The server address the strip was told, once told. */
    var server: String? = null

    init {
        thread(isDaemon = true) {
            while (!socket.isClosed) {
                val c = runCatching { socket.accept() }.getOrNull() ?: break
                c.use {
                    val line = it.getInputStream().bufferedReader().readLine().orEmpty()
                    val reply = when {
                        line.startsWith("up:ip:") -> { server = line.removePrefix("up:ip:"); "up:ip:ip_ok" }
                        line.startsWith("up:connect:") && server != null -> {
                            val (ssid, password) = line.removePrefix("up:connect:").split(':', limit = 2)
                            joined(server!!, ssid, password)
                            "up:connect:connect_ok"
                        }
                        else -> "up:error"
                    }
                    it.getOutputStream().write("$reply\r\n".toByteArray())
                }
            }
        }
    }

    fun stop() = socket.close()
}
