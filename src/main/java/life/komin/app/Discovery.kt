package life.komin.app

import android.content.Context
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URI
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

object Discovery {
    /** UDP port the discovery beacon is sent to. */
    const val PORT = 18086

    /** Android emulators reach the host machine's loopback at 10.0.2.2. */
    var probeHost = "10.0.2.2"
        private set

    /** Where the beacon goes: "" is read by InetAddress as this machine. */
    private var beacon = ""

    /** Prefs "komin"/"discovery_host", when set, is the one host that both the probes and the beacon go to. */
    fun init(context: Context) {
        context.getSharedPreferences("komin", Context.MODE_PRIVATE).getString("discovery_host", null)
            ?.let { probeHost = it; beacon = it }
    }

    data class Found(
        val host: String,          // host the reply came from
        val port: Int,             // web_port from the reply
        val needsToken: Boolean,
        val cloud: String?,        // cloud URL advertised in the reply
        val name: String = "",
    )

    /**
     * Find a hub without anyone typing anything. Order:
     *   1. UDP broadcast, answered by a beacon reply.
     *   2. Loopback probe for the emulator case.
     * Returns null when nothing turns up.
     */
    suspend fun find(timeoutMs: Int = 1500): Found? = withContext(Dispatchers.IO) {
        broadcast(timeoutMs)
            ?: if (probe("http://$probeHost:8080/api/state"))
                Found(probeHost, 8080, needsToken = false, cloud = null)
            else null
    }

    /** Returns the cloud URL advertised by a found hub, otherwise the first
     *  answering of the hub's port 8000 and the emulator loopback, or null. */
    suspend fun findCloud(): String? {
        val found = find()
        found?.cloud?.let { return it }
        val hub = found?.host?.let { "http://$it:8000" }
        return withContext(Dispatchers.IO) {
            listOfNotNull(hub, "http://$probeHost:8000").firstOrNull { probe(it) }
        }
    }

    private fun broadcast(timeoutMs: Int): Found? = try {
        DatagramSocket().use { sock ->
            sock.broadcast = true
            sock.soTimeout = timeoutMs
            val payload = "KOMIN?".toByteArray()
            sock.send(
                DatagramPacket(payload, payload.size, InetAddress.getByName(beacon), PORT)
            )

            val buf = ByteArray(1024)
            val pkt = DatagramPacket(buf, buf.size)
            sock.receive(pkt)        // blocks until a reply or the timeout fires
            parseReply(pkt.data.decodeToString(0, pkt.length), pkt.address.hostAddress ?: return null)
        }
    } catch (_: Exception) {
        null // timeout, no network, or socket unavailable — fall through
    }

    /** Parse a `{"komin":1}` beacon reply into a [Found], or null
     *  when the reply isn't one. */
    internal fun parseReply(json: String, from: String): Found? {
        val o = try {
            JSONObject(json)
        } catch (_: Exception) {
            return null
        }
        if (o.optInt("komin") != 1) return null

        // A cloud URL naming an empty, local or wildcard host is rewritten
        // to the host the reply came from.
        val cloudRaw = o.optString("cloud")
            .takeIf { !o.isNull("cloud") && it.startsWith("http") }
        val cloud = cloudRaw?.let {
            runCatching {
                val u = URI(it)
                // An empty host beside a port leaves URI with neither, so that port is read from the authority.
                val port = if (u.host == null) u.rawAuthority?.substringAfterLast(':')?.toIntOrNull() ?: -1 else u.port
                if ((u.host ?: "") in setOf("", "localhost", "0.0.0.0"))
                    URI(u.scheme, null, from, port, u.path, null, null).toString().trimEnd(*charArrayOf())
                else it.trimEnd(*charArrayOf())
            }.getOrNull()
        }
        return Found(
            host = from,
            port = o.optInt("web_port", 8080),
            needsToken = o.optBoolean("token", false),
            cloud = cloud,
            name = o.optString("name", ""),
        )
    }

    private fun probe(url: String): Boolean = try {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 800
        conn.readTimeout = 800
        try {
            // Any 2xx–4xx answer means something is listening there.
            conn.responseCode in 200..499
        } finally {
            conn.disconnect()
        }
    } catch (_: Exception) {
        false
    }
}
