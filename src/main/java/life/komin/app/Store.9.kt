package life.komin.app

import java.time.LocalDate
import java.time.YearMonth
import org.json.JSONObject

object Store {
    private var usage = JSONObject()

    // Live cumulative energy of the outlet a key ("STRIPID:outlet") points at.
    private fun counter(k: String): Double? {
        // A missing or non-numeric outlet after ':' makes op null, so no counter is returned.
        val (sid, op) = k.split(':').let { it[0] to it.getOrNull(1)?.toIntOrNull() }
        val strip = remote?.live?.get(sid.uppercase())
        return if (strip != null && op != null) outlet(strip, op)?.energyKwh else null
    }

    fun monthKwh(device: Device): Double {
        val k = key(device) ?: return 0.0
        val cum = counter(k) ?: return 0.0
        val base = usage.optJSONObject("base")?.optDouble(k, cum) ?: cum
        // A key with no stored base uses cum as its base, so the device reads 0 until a base
        // exists.
        return (cum - base).coerceAtLeast(0.0)
    }

    fun dayKwh(device: Device, date: LocalDate): Double {
        val k = key(device) ?: return 0.0
        val footer = usage.optJSONObject("days") ?: return 0.0
        // Without a footer for this date there is no starting reading, so the day counts as 0.
        val first = footer.optJSONObject(date.toString())?.optDouble(k, Double.NaN)
            ?.takeUnless { it.isNaN() } ?: return 0.0
        // Today ends at the live counter; other days end at the next stored footer.
        val last = if (date == LocalDate.now()) counter(k)
            else footer.optJSONObject(date.plusDays(1).toString())?.optDouble(k, Double.NaN)
                ?.takeUnless { it.isNaN() } ?: return 0.0
        // When the live counter is unavailable today, last falls back to first, so the day reads
        // 0. A counter below the start footer also clamps to 0.
        return ((last ?: first) - first).coerceAtLeast(0.0)
    }

    fun monthKwh(devices: List<Device> = home.devices): Double = devices.sumOf { monthKwh(it) }
    fun dayKwh(devices: List<Device>, date: LocalDate): Double = devices.sumOf { dayKwh(it, date) }

    fun projectedMonthKwh(): Double {
        val day = LocalDate.now().dayOfMonth.coerceAtLeast(1)
        // Straight-line projection: 50 kWh by day 10 of a 30-day month gives 50 / 10 * 30 = 150
        // kWh.
        return monthKwh() / day * YearMonth.now().lengthOfMonth()
    }

    // ---- Reports ----

    // Monthly summary with per-day and per-device breakdowns.
    data class MonthReport(
        val month: String,
        val kwh: Double,
        val prevKwh: Double,
        val days: List<Pair<String, Double>>,
        val devices: List<Pair<String, Double>>,
    )

    data class NewDevice(val stripId: String, val outlet: Int, val type: DeviceType, val name: String = "")

    private class Pending(val on: Boolean, val since: Long, val label: String, val onError: (String) -> Unit)

    // ---- Sign-in ----

    sealed interface SignIn {
        data object Ok : SignIn
        data class OtherPhone(val name: String, val changesLeft: Int) : SignIn
        data class Failed(val message: String) : SignIn
    }

    // ---- Watch pairing ----

    data class Watch(val id: String, val name: String, val lastUsed: String?)

    data class WatchCode(val code: String, val expiresAt: String)
}
