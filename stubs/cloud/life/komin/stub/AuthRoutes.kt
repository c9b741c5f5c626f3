// The stand-in cloud's accounts (see CloudStub.kt): auth/register, auth/login, auth/logout, me.
package life.komin.stub

import org.json.JSONObject

/** The account as the app reads it; [pushConfigured] is the stand-in's [CloudStub.pushConfigured]. */
fun CloudStub.Account.user(pushConfigured: Boolean): JSONObject = JSONObject()
    .put("name", name).put("phone_changes_left", phoneChangesLeft)
    .put("push_enabled", pushEnabled).put("notify_outage", notifyOutage)
    .put("has_push_token", pushToken != null).put("push_configured", pushConfigured)

/** Binds the account to the phone that signs in; a second phone must claim it with force. */
private fun CloudStub.signIn(a: CloudStub.Account, body: JSONObject): JSONObject {
    val device = body.optString("device_id")
    if (a.deviceId != null && a.deviceId != device) {
        if (!body.optBoolean("force")) throw CloudStub.Refused(409, "device_in_use",
            JSONObject().put("device_name", a.deviceName).put("switches_left", a.phoneChangesLeft))
        if (a.phoneChangesLeft == 0) throw CloudStub.Refused(403, "too_many_phone_changes")
        a.phoneChangesLeft--
        tokens.values.removeAll { it === a }
    }
    a.deviceId = device
    a.deviceName = body.optString("device_name")
    return JSONObject().put("token", newToken(a)).put("user", a.user(pushConfigured))
}

/** A new account, as auth/register makes it. */
fun CloudStub.signUp(name: String, login: String, password: String): CloudStub.Account =
    CloudStub.Account(accounts.size + 1, name, login.trim(), password).also { accounts += it }

internal fun CloudStub.authRoutes() {
    route("POST", "auth/register") { r, _ ->
        val login = r.body.optString("email").ifBlank { r.body.optString("phone") }.trim()
        if (login.isBlank() || r.body.optString("password").isBlank() || r.body.optString("name").isBlank())
            throw CloudStub.Refused(422, "missing_fields")
        if (account(login) != null) throw CloudStub.Refused(409, "account_exists")
        signIn(signUp(r.body.getString("name"), login, r.body.getString("password")), r.body)
    }
    route("POST", "auth/login") { r, _ ->
        val a = account(r.body.optString("login"))
        if (a == null || a.password != r.body.optString("password")) throw CloudStub.Refused(401, "wrong_login")
        signIn(a, r.body)
    }
    route("POST", "auth/logout") { r, _ ->
        tokens.values.removeAll { it === r.me }
        JSONObject()
    }
    route("GET", "me") { r, _ -> JSONObject().put("user", r.me.user(pushConfigured)) }
}
