/*
 * Wraps the cloud endpoints for outages, power, health, prayer times, family sharing and device
 * rules, sending every request through CloudApi. Read calls pass the reply text to V2Parse, invite
 * and join read fields from the JSON reply, and the remaining calls discard the reply. The object
 * holds no state, so calls need no particular order.
 */
package life.komin.app

import org.json.JSONArray
import org.json.JSONObject

object Api2 {
    suspend fun outages(days: Int = 30) = V2Parse.outages(CloudApi.get("outages?days=$days"))
    /**
     * With no date the path is plain "power"; a date such as "2024-05-01" gives
     * "power?date=2024-05-01".
     */
    suspend fun power(date: String? = null) = V2Parse.power(CloudApi.get("power" + (date?.let { "?date=$it" } ?: "")))
    suspend fun health() = V2Parse.health(CloudApi.get("health"))
    suspend fun prayer() = V2Parse.prayer(CloudApi.get("prayer-times"))
    suspend fun family() = V2Parse.family(CloudApi.get("family"))

    /** Family: mint a join code for [role], optionally pre-scoped to [deviceIds]. */
    suspend fun invite(role: String, deviceIds: List<String> = emptyList()): Invite {
        val j = JSONObject(CloudApi.post("family/invites",
            JSONObject().put("role", role).put("device_ids", JSONArray(deviceIds.map { it.toLongOrNull() ?: it }))))
        return Invite(j.optString("code"), j.optString("role"), j.optString("expires_at"))
    }
    suspend fun join(code: String): String =
        JSONObject(CloudApi.post("family/join", JSONObject().put("code", code.trim()))).optString("role")
    suspend fun setMember(id: String, role: String? = null, deviceIds: List<String>? = null) {
        // Null arguments are left out of the body, so calling with only role sends just {"role":
        // ...}.
        val b = JSONObject()
        if (role != null) b.put("role", role)
        if (deviceIds != null) b.put("device_ids", JSONArray(deviceIds.map { it.toLongOrNull() ?: it }))
        CloudApi.patch("family/members/$id", b)
    }
    suspend fun removeMember(id: String) {
        CloudApi.delete("family/members/$id")
    }
    suspend fun leave() {
        CloudApi.delete("family/membership")
    }

    suspend fun deviceRules(
        deviceId: String,
        restoreDelayS: Int? = null,
        autoOff: AutoOff? = null,
        clearAutoOff: Boolean = false,
    ) {
        val b = JSONObject()
        if (restoreDelayS != null) b.put("restore_delay_s", restoreDelayS)
        // A given autoOff takes precedence over clearAutoOff, clearing sends explicit JSON null,
        // and with neither the key is omitted.
        if (autoOff != null) {
            b.put("auto_off", JSONObject().put("below_w", autoOff.belowW).put("minutes", autoOff.minutes))
        } else if (clearAutoOff) {
            b.put("auto_off", JSONObject.NULL)
        }
        CloudApi.patch("devices/$deviceId", b)
    }

    /** Non-null for a 402 reply: the "needs" field from its body, or empty when absent. */
    fun needsPlan(e: CloudException): String? =
        if (e.status == 402) e.body?.optString("needs")?.takeIf { it.isNotBlank() } ?: "" else null
}
