package life.komin.app

import android.content.SharedPreferences
import androidx.compose.runtime.mutableStateMapOf
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

object Store {
    private var prefs: SharedPreferences? = null
    private lateinit var ui: Str

    /** Set a new password. */
    suspend fun changePassword(current: String, password: String) {
        CloudApi.post("me/password",
            JSONObject().put("current", current).put("password", password))
    }

    suspend fun loadMe() {
        onUser(JSONObject(CloudApi.get("me")).optJSONObject("user"))
    }

    /** Saves the given push settings; a null one is left unchanged. */
    suspend fun savePush(enabled: Boolean? = null, outage: Boolean? = null) {
        val body = JSONObject()
        if (enabled != null) body.put("enabled", enabled)
        if (outage != null) body.put("notify_outage", outage)
        onUser(JSONObject(CloudApi.post("me/push", body)))
    }

    /** Asks the server for a test push; null on success, else the message to show. */
    suspend fun testPush(): String? = try {
        CloudApi.post("me/push/test")
        null
    } catch (e: CloudException) {
        when (e.code) {
            "push_not_configured" -> ui.pushNotConfigured
            "no_push_token" -> ui.pushNoToken
            else -> if (e.status == 0) ui.cantReachServer else e.message ?: ui.somethingWrong
        }
    }
    private var usage = JSONObject()

    var pushToken: String? = null
        private set
    private val scope = MainScope()

    /** A push token arrived: store it and, if signed in, register it with the account. */
    fun onPushToken(token: String) {
        pushToken = token
        prefs?.edit()?.putString("push_token", token)?.apply()
        if (Cloud.signedIn) scope.launch { sendPushToken(token) }
    }

    private suspend fun sendPushToken(token: String) {
        try {
            onUser(JSONObject(CloudApi.post("me/push", JSONObject().put("token", token))))  // the reply is the user
        } catch (e: CloudException) {
            // ignored
        }
    }

    /** Registers the hub as a gateway in the cloud and links it; if linking fails,
     *  the gateway is deleted again and the error is turned into a readable message. */
    suspend fun linkHub(hub: Discovery.Found) {
        // A blank hub name falls back to "PC", and the name is cut to 60 characters.
        val name = hub.name.ifBlank { "PC" }
        val gw = JSONObject(
            CloudApi.post("gateways", JSONObject().put("name", name.take(60)))
        )
        try {
            withContext(Dispatchers.IO) {
                val client = Client(hub.host, hub.port, Cloud.token, TlsTrust.factory(context = App.appContext!!))
                try {
                    try {
                        client.handshake()
                    } catch (e: IpcException.PairingRequired) {
                        // Not paired yet: redeem the cloud token, then retry the handshake.
                        val later = Client(hub.host, hub.port, Cloud.token, TlsTrust.factory(context = App.appContext!!))
                        try {
                            later.redeem(Cloud.token)
                            later.handshake()
                        } finally { later.close() }
                    }
                } finally { client.close() }
            }
        } catch (e: CloudException) {
            // A failed cleanup is ignored so the original link error is what gets reported.
            try {
                CloudApi.delete("gateways/" + gw.opt("id"))
            } catch (e2: Exception) {
                // ignored
            }
            throw CloudException(
                e.status,
                when {
                    e.status == 404 -> ui.hubNoCloud
                    e.status == 409 -> ui.hubAlreadyLinked(e.body?.optString("owner") ?: "")
                    e.status == 403 && (e.body?.optString("error") ?: "").startsWith("pairing window") ->
                        ui.hubPairClosed
                    // Status 0 is treated as no reply from the hub.
                    e.status == 0 -> ui.hubNotFound
                    else -> e.message ?: ui.somethingWrong
                },
                e.body,
            )
        }
        // Reached only after the handshake succeeded, because every CloudException is rethrown
        // above.
        Server.save(hub.host, hub.port, "")
    }

    // ---- tariff

    fun saveTariff(t: Tariff) {
        setTariff(t)
        prefs?.edit()?.putString("tariff", t.toJson())?.apply()
    }

    // ---- energy: month accumulation from cumulative counters ----

    /** Recent power samples per outlet (at most 150). */
    val samples = mutableStateMapOf<String, List<Float>>()

    private fun record(remote: Remote) {
        val month = YearMonth.now().toString()
        val today = LocalDate.now().toString()
        // New month → start a fresh base; the daily detail is carried over.
        if (usage.optString("month") != month) usage = JSONObject()
            .put("month", month)
            .put("base", JSONObject())
            .also { it.put("days", usage.optJSONObject("days") ?: JSONObject()) }
        val base = usage.getJSONObject("base")
        val days = usage.optJSONObject("days") ?: JSONObject().also { usage.put("days", it) }
        val dayBase = days.optJSONObject(today) ?: JSONObject().also { days.put(today, it) }
        var dirty = false  // write prefs only when something changed
        for (strip in remote.live.values) {
            for (o in strip.outlets) {
                val key = "${strip.mac}:${o.n}"
                // A counter lower than its stored base means the meter was reset, so the base
                // restarts at the current reading: base 12.5 and reading 0.3 give base 0.3 rather
                // than a negative month total.
                if (!base.has(key) || base.getDouble(key) > o.energyKwh) {
                    base.put(key, o.energyKwh); dirty = true
                }
                // Set only on the first reading of the day, so today's use is the current reading
                // minus this base.
                if (!dayBase.has(key)) { dayBase.put(key, o.energyKwh); dirty = true }
                // Keeps the newest 150 readings: the 151st sample drops the oldest one.
                samples[key] = ((samples[key] ?: emptyList()) + o.powerW.toFloat())
                    .let { if (it.size > 150) it.takeLast(150) else it }
            }
        }
        // Keep the last 15 days of daily detail; drop older days.
        val cutoff = (0..14).map { LocalDate.now().minusDays(it.toLong()).toString() }.toSet()
        // The keys are copied to a list first, so removing days does not disturb the iteration
        // over the object's own keys.
        for (k in days.keys().asSequence().toList()) {
            if (k !in cutoff) { days.remove(k); dirty = true }
        }
        // Only the usage bases are persisted; the samples stay in memory.
        if (dirty) prefs?.edit()?.putString("usage", usage.toString())?.apply()
    }
}
