package life.komin.app

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier

import java.net.InetSocketAddress

import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Configures a strip over a LOCAL link using the device's own
 * network stack.
 *
 * The strip listens on 192.168.1.1:30300, one command per connection:
 *   up:ip:<a.b.c.d> -> ip_ok
 *   up:connect:<ssid>:<password> -> connect_ok
 */
class StripProvisioner(private val context: Context) {

    private val wifi =
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    private val cm = context.getSystemService(ConnectivityManager::class.java)!!

    /** The SSID this device is currently on, quotes stripped; null if unknown. */
    fun currentSsid(): String? {
        val raw = wifi.connectionInfo?.ssid ?: return null
        return raw.trim('"').takeIf { it.isNotBlank() && it != WifiManager.UNKNOWN_SSID }
    }

    /** In-range strips. */
    suspend fun findStripAps(): List<String> {
        @Suppress("DEPRECATION")
        wifi.startScan()
        delay(3000)
        @Suppress("DEPRECATION")
        val results = wifi.scanResults ?: emptyList()
        return results.mapNotNull { it.SSID }
            .filter { it.startsWith(AP_PREFIX) }
            .distinct()
    }

    /**
     * Joins the strip's AP, tells it its server address, tells it the home
     * network, and waits for each to be accepted. Throws with the strip's own
     * words when it refuses.
     */
    suspend fun provision(
        apSsid: String,
        serverIp: String, // the address the strip is told to use as its server
        homeSsid: String,
        homePassword: String,
    ) {
        var bound: ConnectivityManager.NetworkCallback? = null
        try {
            // The AP's passphrase is derived from its SSID.
            val password = "LGU_" + apSsid.removePrefix(AP_PREFIX)
            val specifier = WifiNetworkSpecifier.Builder()
                .setSsid(apSsid)
                .setWpa2Passphrase(password)
                .build()
            val request = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier)
                .build()

            val network = withTimeout(60_000) {
                suspendCancellableCoroutine<Network?> { cont ->
                    val callback = object : ConnectivityManager.NetworkCallback() {
                        override fun onAvailable(network: Network) {
                            if (cont.isActive) cont.resume(network)
                        }
                        override fun onUnavailable() {
                            if (cont.isActive) cont.resume(null)
                        }
                    }
                    bound = callback
                    cm.requestNetwork(request, callback)
                }
            } ?: error("could not join $apSsid")

            withContext(Dispatchers.IO) {
                send(network, "up:ip:$serverIp", expect = "up:ip:ip_ok")
                send(network, "up:connect:$homeSsid:$homePassword", expect = "up:connect:connect_ok")
            }
        } finally {
            bound?.let { runCatching { cm.unregisterNetworkCallback(it) } }
        }
    }

    /** One connection, one exchange, checked against what the strip promised. */
    private fun send(network: Network, command: String, expect: String) {
        val socket = network.socketFactory.createSocket()
        socket.use {
            // A setting (prefs "komin": strip_setup_host, strip_setup_port) may point this at another address.
            val prefs = context.getSharedPreferences("komin", Context.MODE_PRIVATE)
            it.connect(InetSocketAddress(prefs.getString("strip_setup_host", SETUP_HOST), prefs.getInt("strip_setup_port", SETUP_PORT)), 5_000)
            it.soTimeout = 6_000
            it.getOutputStream().write("$command\r\n".toByteArray())
            val reply = it.getInputStream().bufferedReader().readLine().orEmpty()
            if (!reply.contains(expect)) error("strip answered '$reply'")
        }
    }

    companion object {
        const val AP_PREFIX = "TONLY_TAP_"
        const val SETUP_HOST = "192.168.1.1"
        const val SETUP_PORT = 30300

        /** True if the value holds no ':' or line break, which would break the
         *  colon-separated, line-terminated command. */
        fun validCredential(s: String): Boolean = s.none { it == ':' || it == '\n' || it == '\r' }
    }
}
