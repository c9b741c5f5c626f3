package life.komin.app

import org.json.JSONArray
import org.json.JSONObject

/**
 * A block-tariff ladder: tier bounds are fixed, the tier rates are set by the user.
 *
 * prices[i] = ₹/kWh charged for usage that lands IN tier i; bounds[i] = the
 * kWh level at which tier i ENDS. So prices.size == bounds.size + 1.
 */
data class Tariff(
    val bounds: List<Int> = listOf(50, 100, 200, 350, 650, 1000),
    val prices: List<Double?> = List(7) { null },   // null = not set yet
) {
    /** Every tier priced. */
    val complete: Boolean
        get() = prices.size == bounds.size + 1 && prices.all { it != null }

    /** The tier index a monthly kWh level lands in (0-based). */
    fun tierOf(kwh: Double): Int {
        // The comparison is strict, so a level exactly on a bound falls in the next tier. For
        // example, 50 kWh is tier 1, and anything at or above 1000 kWh is tier 6.
        val i = bounds.indexOfFirst { kwh < it }
        return if (i < 0) bounds.size else i
    }

    /** kWh to the NEXT tier's start from `kwh`; null at or above the top bound. */
    fun kwhToNextTier(kwh: Double): Double? {
        // For example, 120 kWh is in tier 2 and gives 200 - 120 = 80. The top tier has no bound,
        // so the result is null.
        val up = bounds.getOrNull(tierOf(kwh)) ?: return null
        return up - kwh
    }

    /** Σ (kWh in each tier)×(that tier's rate) — null until complete. */
    fun bill(kwh: Double): Double? {
        if (!complete) return null
        var left = kwh
        var lower = 0.0
        var out = 0.0
        for (i in 0..bounds.size) {
            // The top tier has no upper bound, so MAX_VALUE lets it take whatever usage is left.
            val upper = bounds.getOrNull(i)?.toDouble() ?: Double.MAX_VALUE
            val inTier = minOf(left, upper - lower)
            // The loop stops once usage is used up. Zero or negative kWh returns 0.0. For example,
            // 120 kWh is 50×p0 + 50×p1 + 20×p2.
            if (inTier <= 0) break
            // The fallback never applies, because complete has already guaranteed every rate is
            // set.
            out += inTier * (prices[i] ?: 0.0)
            left -= inTier
            lower = upper
        }
        return out
    }

    fun toJson(): String = JSONObject()
        .put("prices", JSONArray(prices.map { it ?: JSONObject.NULL }))
        .toString()

    companion object {
        /** A missing or malformed blob yields the default, unpriced tariff. */
        fun fromJson(s: String?): Tariff = try {
            // A null or malformed string, or a missing "prices" key, throws here and falls back to
            // Tariff().
            val a = JSONObject(s ?: "").getJSONArray("prices")
            // Only prices are stored. Bounds always come from the defaults, and the result always
            // has 7 entries: extra stored values are dropped and absent ones become null.
            Tariff(prices = (0 until 7).map {
                if (it < a.length() && !a.isNull(it)) a.getDouble(it) else null
            })
        } catch (e: Exception) { Tariff() }
    }
}
