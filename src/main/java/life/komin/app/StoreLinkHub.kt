package life.komin.app

import org.json.JSONObject

/** POST the pairing token from [gateway] to the found hub, returning its raw response. */
internal suspend fun pairHub(hub: Discovery.Found, gateway: JSONObject): String =
    CloudApi.request(
        "http://${hub.host}:${hub.port}", "", "POST", "pair",
        JSONObject().put("token", gateway.getString("token")).toString(),
    )
