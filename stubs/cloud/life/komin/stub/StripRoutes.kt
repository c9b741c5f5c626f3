// The stand-in cloud's strips and devices (see CloudStub.kt): placing, changing and removing strips, restarting
// an outlet, and the devices plugged into the outlets; each works on the account's home document.
package life.komin.stub

import java.time.OffsetDateTime
import org.json.JSONArray
import org.json.JSONObject

private fun JSONArray.byId(id: String): JSONObject =
    objects().firstOrNull { it.optString("id") == id } ?: throw CloudStub.Refused(404, "not_found")

private fun JSONArray.removeWhere(test: (JSONObject) -> Boolean) {
    for (i in length() - 1 downTo 0) if (test(getJSONObject(i))) remove(i)
}

private fun CloudStub.Account.liveOf(mac: String): JSONObject? =
    doc.getJSONArray("live").objects().firstOrNull { it.optString("mac").equals(mac, true) }

/** A room of [type] in [a]'s home (made when there is none), as POST rooms would make it; its id. */
fun CloudStub.room(a: CloudStub.Account, type: String): String =
    a.doc.getJSONArray("rooms").objects().firstOrNull { it.optString("type") == type }?.optString("id")
        ?: newId().also { a.doc.getJSONArray("rooms").put(JSONObject().put("id", it).put("type", type).put("name", "")) }.toString()

/** A strip plugged in ([plugIn]) and placed in a room of [roomType], with a hub seen now; its live entry. */
fun CloudStub.placed(a: CloudStub.Account, mac: String, roomType: String = "living"): JSONObject {
    val live = plugIn(a, mac)
    a.doc.getJSONArray("detected").removeWhere { it.optString("mac") == mac }
    a.doc.getJSONArray("strips").put(JSONObject().put("id", live.getInt("id")).put("room_id", room(a, roomType).toInt())
        .put("mac", mac).put("name", ""))
    if (a.doc.getJSONArray("hubs").length() == 0) a.doc.getJSONArray("hubs")
        .put(JSONObject().put("id", "g1").put("name", "PC").put("last_seen", OffsetDateTime.now().toString()))
    return live
}

internal fun CloudStub.stripRoutes() {
    route("POST", "strips") { r, _ ->
        val mac = r.body.optString("mac")
        val live = r.me.liveOf(mac) ?: throw CloudStub.Refused(404, "strip_not_found")
        r.me.doc.getJSONArray("rooms").byId(r.body.optString("room_id"))
        r.me.doc.getJSONArray("detected").removeWhere { it.optString("mac").equals(mac, true) }
        val strip = JSONObject().put("id", live.get("id")).put("room_id", r.body.get("room_id")).put("mac", live.optString("mac"))
            .put("name", live.optString("name"))
        r.me.doc.getJSONArray("strips").put(strip)
        strip
    }
    route("PATCH", "strips/{id}") { r, (id) ->
        val strip = r.me.doc.getJSONArray("strips").byId(id)
        val live = r.me.liveOf(strip.optString("mac"))
        if (r.body.has("name")) { strip.put("name", r.body.getString("name")); live?.put("name", r.body.getString("name")) }
        if (r.body.has("room_id")) strip.put("room_id", r.me.doc.getJSONArray("rooms").byId(r.body.optString("room_id")).get("id"))
        for (k in listOf("protection", "child_lock", "power_on")) if (r.body.has(k)) live?.put(k, r.body.get(k))
        strip
    }
    // The strip leaves its room and shows up as detected again; its devices go with it.
    route("DELETE", "strips/{id}") { r, (id) ->
        val strip = r.me.doc.getJSONArray("strips").byId(id)
        r.me.doc.getJSONArray("strips").removeWhere { it.optString("id") == id }
        r.me.doc.getJSONArray("devices").removeWhere { it.optString("strip_id") == id }
        r.me.doc.getJSONArray("detected").put(JSONObject().put("mac", strip.optString("mac")).put("name", "").put("online", true))
        JSONObject()
    }
    // The outlet goes off now and back on after the given seconds.
    route("POST", "strips/{id}/cycle") { r, (id) ->
        val live = r.me.liveOf(r.me.doc.getJSONArray("strips").byId(id).optString("mac")) ?: throw CloudStub.Refused(404, "offline")
        val outlet = live.getJSONArray("outlets").objects().firstOrNull { it.optInt("n") == r.body.optInt("outlet") }
            ?: throw CloudStub.Refused(422, "no_such_outlet")
        outlet.switchOutlet(false)
        java.util.Timer(true).schedule(object : java.util.TimerTask() {
            override fun run() = synchronized(this@stripRoutes) { outlet.switchOutlet(true); Unit }
        }, r.body.optLong("seconds", 10) * 1000)
        JSONObject()
    }
    route("POST", "devices") { r, _ ->
        val devices = r.me.doc.getJSONArray("devices")
        r.body.getJSONArray("devices").objects().forEach { d ->
            r.me.doc.getJSONArray("strips").byId(d.optString("strip_id"))
            devices.put(JSONObject().put("id", newId()).put("strip_id", d.get("strip_id")).put("outlet", d.optInt("outlet"))
                .put("type", d.optString("type")).put("name", d.optString("name")).put("always_on", false)
                .put("restore_delay_s", 0).put("auto_off", JSONObject.NULL))
        }
        JSONObject()
    }
    route("PATCH", "devices/{id}") { r, (id) ->
        val d = r.me.doc.getJSONArray("devices").byId(id)
        for (k in listOf("name", "type", "always_on", "restore_delay_s", "auto_off")) if (r.body.has(k)) d.put(k, r.body.get(k))
        d
    }
    route("DELETE", "devices/{id}") { r, (id) ->
        r.me.doc.getJSONArray("devices").byId(id)
        r.me.doc.getJSONArray("devices").removeWhere { it.optString("id") == id }
        JSONObject()
    }
}
