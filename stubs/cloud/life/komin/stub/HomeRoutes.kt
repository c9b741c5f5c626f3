// The stand-in cloud's home snapshot (see CloudStub.kt): GET home serves the account's home document,
// in the shape that the app's Remote.parse reads; the other routes change that document in place.
package life.komin.stub

import java.time.OffsetDateTime
import org.json.JSONArray
import org.json.JSONObject

private val LISTS = listOf("rooms", "strips", "devices", "live", "hubs", "alerts", "scenes", "schedules", "tvs", "detected")

/** The account's home, with each list present. */
val CloudStub.Account.doc: JSONObject get() = home.also { h ->
    LISTS.forEach { if (!h.has(it)) h.put(it, JSONArray()) }
    if (!h.has("settings")) h.put("settings", JSONObject())
    if (!h.has("billing")) h.put("billing", freeBilling())
}

/**
 * A strip that is plugged in and online but not yet in a room: it shows in `live` and `detected`, as
 * a real strip does once it reaches the server. [mac] has no colons.
 */
fun CloudStub.plugIn(a: CloudStub.Account, mac: String, outlets: Int = 4, voltage: Double = 230.0): JSONObject {
    val live = JSONObject().put("id", newId()).put("mac", mac).put("name", "").put("online", true)
        .put("voltage", voltage).put("outlets", JSONArray((1..outlets).map {
            JSONObject().put("n", it).put("on", false).put("power_w", 0.0).put("energy_kwh", 0.0)
        }))
    a.doc.getJSONArray("live").put(live)
    a.doc.getJSONArray("detected").put(JSONObject().put("mac", mac).put("name", "").put("online", true))
    return live
}

internal fun CloudStub.homeRoutes() {
    route("GET", "home") { r, _ ->
        // A hub that has checked in keeps checking in while the stand-in runs, as a running hub does: it stays seen.
        r.me.doc.getJSONArray("hubs").objects().filter { !it.isNull("last_seen") }.forEach { it.put("last_seen", OffsetDateTime.now().toString()) }
        JSONObject(r.me.doc.toString()).put("server_time", OffsetDateTime.now().toString())
            .put("alerts_unread", r.me.doc.getJSONArray("alerts").objects().count { !it.optBoolean("read") })
    }
}
