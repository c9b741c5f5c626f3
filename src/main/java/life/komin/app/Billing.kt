package life.komin.app

import org.json.JSONArray
import org.json.JSONObject

/** The billing state and plan catalog. */
data class Billing(
    val enforced: Boolean = true,
    val plan: String? = null,          // resolved tier key
    val current: CurrentPlan? = null,
    val plans: List<PlanInfo> = emptyList(),
    /** Whether there is a live subscription. */
    val paid: Boolean = true,
    /** My role in the household: "owner" or another role. */
    val role: String = "owner",
    /** The resolved feature flags from the server. */
    val perks: Map<String, Boolean> = emptyMap(),
) {
    fun info(key: String?): PlanInfo? = plans.firstOrNull { it.key == key }
    /**
     * Null when plan matches no catalog key.
     */
    val active: PlanInfo? get() = info(plan)

    /** Server-driven feature gate.
     * Unknown flag ⇒ allowed. */
    fun allows(perk: String): Boolean = perks[perk] ?: true
    val owner: Boolean get() = role == "owner"

    companion object {
        /** Parse the billing block. */
        fun parse(b: JSONObject?): Billing {
            // No billing block means billing is off and the plan is "promax"; paid and role keep
            // their permissive defaults.
            if (b == null) return Billing(enforced = false, plan = "promax") // no billing block: not enforced
            val cur = b.optJSONObject("current")
            val arr = b.optJSONArray("plans") ?: JSONArray()
            val perksJson = b.optJSONObject("perks")
            // Absent fields default permissively: paid and enforced become true, and a blank or
            // missing role becomes "owner".
            val step = Billing(
                paid = b.optBoolean("paid", true),
                role = b.optString("role", "owner").ifBlank { "owner" },
                perks = perksJson?.let { p ->
                    p.keys().asSequence().associateWith { k -> p.optBoolean(k) }
                } ?: emptyMap(),
                enforced = b.optBoolean("enforced", true),
                plan = b.optStr("plan"),
                current = cur?.let {
                    CurrentPlan(
                        it.optString("plan"), it.optString("period"), it.optString("source"),
                        it.optString("status"), it.optStr("expires_at"),
                        it.optBoolean("auto_renew"),
                    )
                },
                plans = (0 until arr.length()).map { arr.getJSONObject(it) }.map { p ->
                    val prices = p.optJSONObject("prices") ?: JSONObject()
                    // A missing or non-numeric rooms or strips value becomes null; each price key
                    // goes through optInt, so an unparsable price becomes 0.
                    PlanInfo(
                        key = p.optString("key"),
                        rooms = p.optStr("rooms")?.toIntOrNull(),
                        strips = p.optStr("strips")?.toIntOrNull(),
                        tvs = p.optBoolean("tvs"),
                        prices = prices.keys().asSequence()
                            .associateWith { k -> prices.optInt(k) },
                        playProduct = p.optString("play_product"),
                        nameEn = p.optString("name_en"),
                        nameAr = p.optString("name_ar"),
                        featuresEn = p.optStrs("features_en"),
                        featuresAr = p.optStrs("features_ar"),
                        free = p.optBoolean("free"),
                        family = p.optBoolean("family", true),
                    )
                },
            )
            // Register every named plan's names under its tier key, so
            // anything that only knows the key shows the catalog's names.
            // An empty Arabic name falls back to the English one.
            val priced = step.plans.filter { it.nameEn.isNotBlank() }
            if (priced.isNotEmpty()) {
                // Merges into the shared map, replacing entries with the same key; a catalog
                // without named plans leaves earlier names untouched.
                PlanNames.names = PlanNames.names + priced.associate {
                    it.key to (it.nameEn to it.nameAr.ifBlank { it.nameEn })
                }
            }
            return step
        }

        /**
         * Absent keys and JSON null both give null rather than a string.
         */
        private fun JSONObject.optStr(k: String): String? =
            if (isNull(k) || !has(k)) null else optString(k)

        /**
         * A missing array yields an empty list, and blank entries are dropped.
         */
        private fun JSONObject.optStrs(k: String): List<String> {
            val a = optJSONArray(k) ?: JSONArray()
            return (0 until a.length()).map { a.optString(it) }.filter { it.isNotBlank() }
        }
    }
}
