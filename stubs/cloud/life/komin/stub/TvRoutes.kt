// The stand-in cloud's smart TVs (see CloudStub.kt): POST tvs, PATCH tvs/{id}, DELETE tvs/{id}, POST tvs/{id}/key, on the home's "tvs".
package life.komin.stub

import org.json.JSONArray
import org.json.JSONObject

/** A TV the home hub found on the Wi-Fi: in "tvs" with no room until the app adds it. */
fun CloudStub.findTv(a: CloudStub.Account, name: String, model: String = "", ip: String? = "192.0.2.7"): JSONObject {
    val tv = JSONObject().put("id", newId()).put("room_id", JSONObject.NULL).put("brand", "samsung").put("name", name)
        .put("model", model).put("ip", ip ?: JSONObject.NULL).put("online", true).put("power", "on")
        .put("paired", false).put("wol", false).put("keys", JSONArray())
    a.doc.getJSONArray("tvs").put(tv)
    return tv
}

private fun CloudStub.Request.tv(id: String): JSONObject =
    me.doc.getJSONArray("tvs").objects().firstOrNull { it.optString("id") == id } ?: throw CloudStub.Refused(404, "not_found")

/** With billing enforced, TV control needs a plan whose catalog entry has "tvs". */
private fun CloudStub.Request.needsTvPlan() {
    val plan = me.billing.getJSONArray("plans").objects().firstOrNull { it.optString("key") == me.billing.optString("plan") }
    if (me.billing.optBoolean("enforced") && plan?.optBoolean("tvs") != true) throw CloudStub.Refused(402, "plan_upgrade")
}

internal fun CloudStub.tvRoutes() {
    route("POST", "tvs") { r, _ ->
        r.needsTvPlan()
        r.tv(r.body.optString("tv_id")).put("room_id", r.body.opt("room_id") ?: JSONObject.NULL).put("name", r.body.optString("name"))
    }
    route("PATCH", "tvs/{id}") { r, (id) ->
        val tv = r.tv(id)
        if (r.body.has("name")) tv.put("name", r.body.getString("name"))
        if (r.body.has("room_id")) tv.put("room_id", r.body.get("room_id"))
        tv
    }
    route("DELETE", "tvs/{id}") { r, (id) ->
        val tvs = r.me.doc.getJSONArray("tvs")
        tvs.remove(tvs.objects().indexOf(r.tv(id)))
        JSONObject()
    }
    // Each key is kept on the TV in "keys"; power toggles it between on and standby.
    route("POST", "tvs/{id}/key") { r, (id) ->
        r.needsTvPlan()
        val tv = r.tv(id)
        val key = r.body.getString("key")
        tv.getJSONArray("keys").put(key)
        if (key == "power") tv.put("power", if (tv.optString("power") == "on") "standby" else "on")
        tv
    }
}
