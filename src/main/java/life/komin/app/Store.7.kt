package life.komin.app

import org.json.JSONArray
import org.json.JSONObject

/**
 * Cloud-backed data: watches, the month report, plans and billing, hubs and outlets.
 */
object Store {
    var remote: Remote? = null
        private set
    private var strings: Str = Str.EN

    // --- watches -----------------------------------------------------------------------

    suspend fun watches(): List<Watch> {
        // A response without a "watches" array yields an empty list instead of throwing.
        val arr = JSONObject(CloudApi.get("me/watches")).optJSONArray("watches") ?: return emptyList()
        return (0 until arr.length()).map { arr.getJSONObject(it) }.map {
            // A JSON null last_used_at becomes a Kotlin null rather than being read with
            // optString, so absent and explicit-null values are kept apart.
            Watch(
                it.optString("id"),
                it.optString("name"),
                if (it.isNull("last_used_at")) null else it.optString("last_used_at"),
            )
        }
    }

    suspend fun removeWatch(id: String) {
        CloudApi.delete("me/watches/$id")
    }

    // --- month report ----------------------------------------------------------------

    data class MonthReport(
        val month: String,
        val kwh: Double,
        val prevKwh: Double,
        val days: List<Pair<String, Double>>,
        val devices: List<Pair<String, Double>>, // device id, kWh
    )

    suspend fun monthReport(month: String): MonthReport {
        val j = JSONObject(CloudApi.get("usage/month?month=$month"))
        /**
         * Missing "days" or "devices" arrays are treated as empty, so the report still builds.
         * Missing kWh values default to 0.0.
         */
        val days = j.optJSONArray("days") ?: JSONArray()
        val devs = j.optJSONArray("devices") ?: JSONArray()
        return MonthReport(
            month = j.optString("month"),
            kwh = j.optDouble("kwh", 0.0),
            prevKwh = j.optDouble("prev_kwh", 0.0),
            days = (0 until days.length()).map {
                val o = days.getJSONObject(it)
                // Each entry keeps its own date, so list order follows the response rather than
                // the calendar.
                o.optString("date") to o.optDouble("kwh", 0.0)
            },
            devices = (0 until devs.length()).map {
                val o = devs.getJSONObject(it)
                o.optString("device_id") to o.optDouble("kwh", 0.0)
            },
        )
    }

    /** User-facing message for a plan-gate cloud error. */
    fun planMessage(e: CloudException): String = when (e.code) {
        "plan_limit" -> strings.planLimit(
            e.body?.optString("limit").orEmpty(),
            e.body?.optInt("allowed") ?: 0,
            strings.planName(e.body?.optString("needs")),
        )
        "plan_upgrade" -> strings.planUpgradeTv
        else -> strings.planRequired
    }

    // --- plans & billing ---------------------------------------------------------------

    suspend fun playAccountId(): String =
        JSONObject(CloudApi.get("plans")).optString("play_account_id")

    /** Billing from the last remote report, or the default when none is known. */
    fun getBilling(): Billing = remote?.billing ?: Billing(false, "promax")

    suspend fun claimGoogle(productId: String, token: String) {
        // refresh() runs only after the post returns. If the post throws, remote billing is left
        // as it was.
        CloudApi.post("billing/google", JSONObject().put("product_id", productId).put("purchase_token", token))
        refresh()
    }

    // --- linked outlets ----------------------------------------------------------------------

    suspend fun unlinkHub(id: String) {
        CloudApi.delete("gateways/$id")
    }

    suspend fun setChildLock(stripId: String, on: Boolean) {
        CloudApi.patch("strips/$stripId", JSONObject().put("child_lock", on))
    }

    suspend fun setAlwaysOn(deviceId: String, on: Boolean) {
        CloudApi.patch("devices/$deviceId", JSONObject().put("always_on", on))
    }

    /**
     * The seconds value defaults to 10 when the caller omits it.
     */
    suspend fun restartOutlet(stripId: String, outlet: Int, seconds: Int = 10) {
        CloudApi.post("strips/$stripId/cycle", JSONObject().put("outlet", outlet).put("seconds", seconds))
    }

}
