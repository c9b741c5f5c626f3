// The stand-in cloud's scenes (see CloudStub.kt): making, changing, deleting and running a scene; running one switches its devices in live.
package life.komin.stub

import org.json.JSONArray
import org.json.JSONObject

private fun JSONArray.drop(test: (JSONObject) -> Boolean) {
    for (i in length() - 1 downTo 0) if (test(getJSONObject(i))) remove(i)
}

/** The live outlet of the device [deviceId], or null when the device or its strip is gone. */
internal fun CloudStub.Account.outletOf(deviceId: String): JSONObject? {
    val d = doc.getJSONArray("devices").objects().firstOrNull { it.optString("id") == deviceId } ?: return null
    val mac = doc.getJSONArray("strips").objects().firstOrNull { it.optString("id") == d.optString("strip_id") }?.optString("mac")
    val live = doc.getJSONArray("live").objects().firstOrNull { it.optString("mac").equals(mac, true) } ?: return null
    return live.getJSONArray("outlets").objects().firstOrNull { it.optInt("n") == d.optInt("outlet") }
}

/** Switches this live outlet [on]: it draws its load while on and nothing while off. */
internal fun JSONObject.switchOutlet(on: Boolean): JSONObject = put("on", on).put("power_w", if (on) optDouble("load_w", 0.0) else 0.0)

/** Switches the device [deviceId] [on] in live, as a strip does; an always-on device is never switched off. */
internal fun CloudStub.Account.switchDevice(deviceId: String, on: Boolean) {
    if (!on && doc.getJSONArray("devices").objects().any { it.optString("id") == deviceId && it.optBoolean("always_on") }) return
    outletOf(deviceId)?.switchOutlet(on)
}

/** Runs the scene: each of its actions switches its device. */
internal fun CloudStub.Account.runScene(scene: JSONObject) =
    scene.getJSONArray("actions").objects().forEach { switchDevice(it.get("device_id").toString(), it.getBoolean("on")) }

/** A scene of [a] named [name] (built in when [key] is given) that puts each device of [actions] on or off. Its entry. */
fun CloudStub.scene(a: CloudStub.Account, name: String, key: String? = null, icon: String = "scene", vararg actions: Pair<JSONObject, Boolean>): JSONObject {
    val sc = JSONObject().put("id", newId()).put("key", key ?: JSONObject.NULL).put("name", name).put("icon", icon)
        .put("actions", JSONArray(actions.map { (d, on) -> JSONObject().put("device_id", d.get("id")).put("on", on) }))
    a.doc.getJSONArray("scenes").put(sc)
    return sc
}

internal fun CloudStub.sceneRoutes() {
    fun CloudStub.Request.scene(id: String) =
        me.doc.getJSONArray("scenes").objects().firstOrNull { it.optString("id") == id } ?: throw CloudStub.Refused(404, "not_found")
    route("POST", "scenes") { r, _ ->
        JSONObject().put("id", newId()).put("key", JSONObject.NULL).put("name", r.body.getString("name"))
            .put("icon", r.body.optString("icon", "scene")).put("actions", r.body.getJSONArray("actions"))
            .also { r.me.doc.getJSONArray("scenes").put(it) }
    }
    route("PATCH", "scenes/{id}") { r, (id) ->
        r.scene(id).apply { for (k in listOf("name", "icon", "actions")) if (r.body.has(k)) put(k, r.body.get(k)) }
    }
    route("DELETE", "scenes/{id}") { r, (id) ->
        r.scene(id)
        r.me.doc.getJSONArray("scenes").drop { it.optString("id") == id }
        JSONObject()
    }
    route("POST", "scenes/{id}/run") { r, (id) ->
        r.me.runScene(r.scene(id))
        JSONObject()
    }
}
