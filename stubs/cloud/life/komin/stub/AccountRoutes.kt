// The stand-in cloud's account settings, alerts and home hubs (see CloudStub.kt): me/password, me/export,
// DELETE me, me/push (settings or token), me/push/test, me/watch-code, me/watches, alerts/read, gateways.
package life.komin.stub

import java.time.OffsetDateTime
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/** Pairing tokens of the gateways made by POST gateways, for the hub stand-in's check-in. */
private val pairing = mutableMapOf<String, JSONObject>()

/** A watch linked to [a], as the watch app does with a code; [lastUsed] null when never used. */
fun CloudStub.linkWatch(a: CloudStub.Account, name: String, lastUsed: String? = null): JSONObject =
    JSONObject().put("id", newId()).put("name", name).put("last_used_at", lastUsed ?: JSONObject.NULL).also { a.watches += it }

/** An alert for [a], as the server raises one; it shows in GET home, unread and not pushed. */
fun CloudStub.raiseAlert(a: CloudStub.Account, kind: String, stripId: Int? = null, outlet: Int? = null): JSONObject =
    JSONObject().put("id", newId().toString()).put("strip_id", stripId ?: JSONObject.NULL).put("kind", kind)
        .put("outlet", outlet ?: JSONObject.NULL).put("cut", false).put("read", false)
        .put("at", OffsetDateTime.now().toString()).put("pushed", false).also { a.doc.getJSONArray("alerts").put(it) }

/** The hub with pairing [token] reached the cloud: it is seen now. False for an unknown token. */
fun hubCheckIn(token: String): Boolean = pairing[token]?.put("last_seen", OffsetDateTime.now().toString()) != null

private fun CloudStub.checkPassword(a: CloudStub.Account, password: String) {
    if (a.password != password) throw CloudStub.Refused(403, "wrong_password")
}

internal fun CloudStub.accountRoutes() {
    route("POST", "me/password") { r, _ ->
        checkPassword(r.me, r.body.optString("current"))
        if (r.body.optString("password").length < 6) throw CloudStub.Refused(422, "password_too_short")
        r.me.password = r.body.getString("password")
        JSONObject()
    }
    route("GET", "me/export") { r, _ -> JSONObject().put("user", r.me.user(pushConfigured)).put("login", r.me.login).put("home", r.me.doc) }
    route("DELETE", "me") { r, _ ->
        checkPassword(r.me, r.body.optString("password"))
        accounts.remove(r.me)
        tokens.values.removeAll { it === r.me }
        JSONObject()
    }
    // The reply is the bare user, as the app reads it.
    route("POST", "me/push") { r, _ ->
        if (r.body.has("token")) r.me.pushToken = r.body.getString("token")
        if (r.body.has("enabled")) r.me.pushEnabled = r.body.getBoolean("enabled")
        if (r.body.has("notify_outage")) r.me.notifyOutage = r.body.getBoolean("notify_outage")
        r.me.user(pushConfigured)
    }
    route("POST", "me/push/test") { r, _ ->
        if (!pushConfigured) throw CloudStub.Refused(503, "push_not_configured")
        if (r.me.pushToken == null) throw CloudStub.Refused(409, "no_push_token")
        r.me.pushes += "test"
        JSONObject()
    }
    route("POST", "me/watch-code") { _, _ ->
        JSONObject().put("code", (100000..999999).random().toString()).put("expires_at", OffsetDateTime.now().plusMinutes(10).toString())
    }
    route("GET", "me/watches") { r, _ -> JSONObject().put("watches", JSONArray(r.me.watches)) }
    route("DELETE", "me/watches/{id}") { r, (id) ->
        if (!r.me.watches.removeAll { it.get("id").toString() == id }) throw CloudStub.Refused(404, "not_found")
        JSONObject()
    }
    route("POST", "alerts/read") { r, _ ->
        r.me.doc.getJSONArray("alerts").objects().forEach { it.put("read", true) }
        JSONObject()
    }
    // A gateway starts unseen; the hub shows online once it checks in with the pairing token.
    route("POST", "gateways") { r, _ ->
        val hub = JSONObject().put("id", newId()).put("name", r.body.optString("name")).put("version", "").put("platform", "")
            .put("last_seen", JSONObject.NULL)
        r.me.doc.getJSONArray("hubs").put(hub)
        val token = UUID.randomUUID().toString().also { pairing[it] = hub }
        JSONObject().put("id", hub.get("id")).put("token", token)
    }
    route("DELETE", "gateways/{id}") { r, (id) ->
        val hubs = r.me.doc.getJSONArray("hubs")
        val i = hubs.objects().indexOfFirst { it.get("id").toString() == id }
        if (i < 0) throw CloudStub.Refused(404, "not_found")
        hubs.remove(i)
        JSONObject()
    }
}
