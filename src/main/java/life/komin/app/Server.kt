/*
 * Keeps a single process-wide server setting as Compose-observable state that is backed by the
 * "komin" shared preferences. init must run first. Until it does, the fields keep their defaults,
 * and save updates that state but persists nothing. tokenFor returns the stored token only when
 * the host and port match the saved ones.
 */
package life.komin.app

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Server address and token, persisted in prefs "komin".
 * Save trims/clamps, then writes host, port and token.
 */
object Server {
    /**
     * Null until init, and every use is null-safe, so nothing is read or written before then.
     */
    private var prefs: SharedPreferences? = null

    var host by mutableStateOf("")
        private set
    var port by mutableIntStateOf(8080)
        private set
    var token by mutableStateOf("")
        private set

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("komin", Context.MODE_PRIVATE)
        host = prefs?.getString("host", "") ?: ""
        port = prefs?.getInt("port", 8080) ?: 8080
        token = prefs?.getString("token", "") ?: ""
    }

    fun save(newHost: String, newPort: Int, newToken: String) {
        host = newHost.trim()
        // Out-of-range ports are clamped, so 0 becomes 1 and 70000 becomes 65535.
        port = newPort.coerceIn(1, 65535)
        token = newToken.trim()
        // apply writes asynchronously, and the in-memory fields above already hold the new values.
        prefs?.edit()
            ?.putString("host", host)
            ?.putInt("port", port)
            ?.putString("token", token)
            ?.apply()
    }

    /** The saved token while [newHost] and [newPort] are the saved server's, else "". */
    fun tokenFor(newHost: String, newPort: Int): String = if (newHost == host && newPort == port) token else ""

    val configured: Boolean get() = host.isNotBlank()

    val base: String get() = "http://$host:$port"
}
