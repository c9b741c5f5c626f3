package life.komin.app

import org.json.JSONObject

/** POST the pairing token from [made] to the found hub, returning its raw response. */
internal suspend fun linkHub(hub: Discovery.Found, made: JSONObject): String =
    CloudApi.request(
        "http://${hub.host}:${hub.port}", "", "POST", "pair",
        JSONObject().put("token", made.getString("token")).toString(),
    )
