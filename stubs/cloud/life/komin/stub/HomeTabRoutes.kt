// The stand-in cloud's Home tab (see CloudStub.kt): POST switch in each body the app sends, and adding and removing rooms.
package life.komin.stub

import org.json.JSONArray
import org.json.JSONObject

private fun JSONArray.drop(test: (JSONObject) -> Boolean) {
    for (i in length() - 1 downTo 0) if (test(getJSONObject(i))) remove(i)
}

private fun CloudStub.Account.outlets(stripId: String): Pair<JSONObject, List<JSONObject>> {
    val mac = doc.getJSONArray("strips").objects().firstOrNull { it.optString("id") == stripId }?.optString("mac")
        ?: throw CloudStub.Refused(404, "not_found")
    val live = doc.getJSONArray("live").objects().first { it.optString("mac").equals(mac, true) }
    return live to live.getJSONArray("outlets").objects()
}

/**
 * A device of [type] on [outlet] of the placed strip [mac] (see [placed]) that draws [draws] watts while on; it is
 * switched on when [on]. Its entry.
 */
fun CloudStub.plugged(a: CloudStub.Account, mac: String, outlet: Int, type: String, draws: Double, on: Boolean = true): JSONObject {
    val strip = a.doc.getJSONArray("strips").objects().first { it.optString("mac") == mac }
    a.outlets(strip.optString("id")).second.first { it.optInt("n") == outlet }
        .put("load_w", draws).put("on", on).put("power_w", if (on) draws else 0.0)
    val d = JSONObject().put("id", newId()).put("strip_id", strip.get("id")).put("outlet", outlet).put("type", type)
        .put("name", "").put("always_on", false).put("restore_delay_s", 0).put("auto_off", JSONObject.NULL)
    a.doc.getJSONArray("devices").put(d)
    return d
}

internal fun CloudStub.homeTabRoutes() {
    // {on, device_ids[, source]} switches those devices' outlets; {on, strip_id, outlet} one outlet, outlet 0 the whole
    // strip. An offline strip refuses, and nothing is switched.
    route("POST", "switch") { r, _ ->
        r.me.needsPlan()
        val on = r.body.getBoolean("on")
        val targets = r.body.optJSONArray("device_ids")?.let { ids ->
            (0 until ids.length()).map { i ->
                val d = r.me.doc.getJSONArray("devices").objects().firstOrNull { it.optString("id") == ids.get(i).toString() }
                    ?: throw CloudStub.Refused(404, "not_found")
                r.me.outlets(d.optString("strip_id")).let { (live, o) -> live to o.filter { it.optInt("n") == d.optInt("outlet") } }
            }
        } ?: listOf(r.me.outlets(r.body.get("strip_id").toString()).let { (live, o) ->
            live to o.filter { r.body.getInt("outlet") == 0 || it.optInt("n") == r.body.getInt("outlet") }
        })
        if (targets.any { !it.first.optBoolean("online") }) throw CloudStub.Refused(409, "strip_offline")
        // A strip-wide off leaves the outlets of always-on devices on.
        val keep = if (on || r.body.optInt("outlet", -1) != 0) emptyList() else r.me.doc.getJSONArray("devices").objects()
            .filter { it.optBoolean("always_on") && it.optString("strip_id") == r.body.optString("strip_id") }.map { it.optInt("outlet") }
        targets.flatMap { it.second }.filter { it.optInt("n") !in keep }.forEach { it.switchOutlet(on) }
        JSONObject()
    }
    route("POST", "rooms") { r, _ ->
        JSONObject().put("id", newId()).put("type", r.body.optString("type")).put("name", r.body.optString("name"))
            .also { r.me.doc.getJSONArray("rooms").put(it) }
    }
    // The room's strips leave with it and show up as detected again; their devices go with them.
    route("DELETE", "rooms/{id}") { r, (id) ->
        val doc = r.me.doc
        if (doc.getJSONArray("rooms").objects().none { it.optString("id") == id }) throw CloudStub.Refused(404, "not_found")
        val strips = doc.getJSONArray("strips").objects().filter { it.optString("room_id") == id }
        val ids = strips.map { it.optString("id") }
        doc.getJSONArray("devices").drop { it.optString("strip_id") in ids }
        doc.getJSONArray("strips").drop { it.optString("id") in ids }
        strips.forEach { doc.getJSONArray("detected").put(JSONObject().put("mac", it.optString("mac")).put("name", "").put("online", true)) }
        doc.getJSONArray("rooms").drop { it.optString("id") == id }
        JSONObject()
    }
}
