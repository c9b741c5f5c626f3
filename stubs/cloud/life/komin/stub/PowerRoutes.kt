// The stand-in cloud's power data (see CloudStub.kt): voltage, power cuts, appliance health and energy use, each
// worked out from the meter readings that the strips report, which a test or the start gives through meter().
package life.komin.stub

import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.ZoneId
import java.util.WeakHashMap
import org.json.JSONArray
import org.json.JSONObject

/** One reading of a strip's meter: its time, the voltage (0 while the power is cut), and per outlet the power and the energy counter. */
class Reading(val at: LocalDateTime, val mac: String, val volts: Double, val watts: Map<Int, Double>, val kwh: Map<Int, Double>)

/** The home's normal voltage band, and the minutes one reading stands for. */
private const val LOW = 200
private const val HIGH = 240
private const val STEP = 5

private val meters = WeakHashMap<CloudStub.Account, MutableList<Reading>>()
private val CloudStub.Account.readings: MutableList<Reading> get() = meters.getOrPut(this) { mutableListOf() }

/** A reading of [mac]'s meter at [at]; the newest one is also the strip's live state that GET home serves. */
fun CloudStub.meter(a: CloudStub.Account, mac: String, at: LocalDateTime, volts: Double,
                    watts: Map<Int, Double> = emptyMap(), kwh: Map<Int, Double> = emptyMap()) {
    a.readings += Reading(at, mac, volts, watts, kwh)
    a.readings.sortBy { it.at }
    if (a.readings.last { it.mac == mac }.at != at) return
    val live = a.doc.getJSONArray("live").objects().firstOrNull { it.optString("mac") == mac } ?: return
    live.put("voltage", volts).put("online", volts > 0)
    live.getJSONArray("outlets").objects().forEach { o ->
        watts[o.getInt("n")]?.let { o.put("power_w", it) }
        kwh[o.getInt("n")]?.let { o.put("energy_kwh", it) }
    }
}

private fun summary(rs: List<Reading>, into: JSONObject = JSONObject()): JSONObject {
    val v = rs.map { it.volts }.filter { it > 0 }
    return into.put("min", v.minOrNull() ?: JSONObject.NULL).put("max", v.maxOrNull() ?: JSONObject.NULL)
        .put("avg", if (v.isEmpty()) JSONObject.NULL else v.average()).put("minutes_low", v.count { it < LOW } * STEP)
        .put("minutes_high", v.count { it > HIGH } * STEP).put("measured_minutes", v.size * STEP)
}

/** A cut: a run of readings without voltage on a strip, from the first of them to the next reading with power; overlapping cuts are one. */
private class Cut(val start: LocalDateTime, var end: LocalDateTime, val exact: Boolean, val macs: MutableSet<String>)

private fun CloudStub.Account.cuts(): List<Cut> {
    val all = readings.groupBy { it.mac }.flatMap { (mac, rs) ->
        rs.indices.filter { rs[it].volts <= 0 && (it == 0 || rs[it - 1].volts > 0) }.mapNotNull { i ->
            val back = rs.drop(i).firstOrNull { it.volts > 0 } ?: return@mapNotNull null
            // The start is exact only when the reading before it had power, STEP minutes earlier.
            Cut(rs[i].at, back.at, i > 0 && Duration.between(rs[i - 1].at, rs[i].at).toMinutes() <= STEP, mutableSetOf(mac))
        }
    }.sortedBy { it.start }
    val out = mutableListOf<Cut>()
    for (c in all) {
        val last = out.lastOrNull()
        if (last != null && !c.start.isAfter(last.end)) { last.end = maxOf(last.end, c.end); last.macs += c.macs } else out += c
    }
    return out
}

private fun iso(t: LocalDateTime) = t.atZone(ZoneId.systemDefault()).toOffsetDateTime().toString()

private fun CloudStub.Account.cutJson(c: Cut) = JSONObject().put("start", iso(c.start)).put("end", iso(c.end))
    .put("minutes", Duration.between(c.start, c.end).toMinutes()).put("start_exact", c.exact)
    .put("strips", JSONArray(doc.getJSONArray("live").objects().filter { it.optString("mac") in c.macs }
        .map { JSONObject().put("id", it.get("id")).put("name", it.optString("name")) }))

/** kWh each device used in [days]: the rise of its outlet's counter between readings (a reset counts from 0). */
private fun CloudStub.Account.kwhBy(days: Set<LocalDate>): Map<String, Double> {
    val out = mutableMapOf<String, Double>()
    for (d in doc.getJSONArray("devices").objects()) {
        val mac = doc.getJSONArray("strips").objects().firstOrNull { it.optString("id") == d.optString("strip_id") }?.optString("mac") ?: continue
        val n = d.getInt("outlet")
        val rs = readings.filter { it.mac == mac && n in it.kwh }
        out[d.optString("id")] = rs.zipWithNext().filter { it.second.at.toLocalDate() in days }
            .sumOf { (a, b) -> (b.kwh[n]!! - a.kwh[n]!!).let { if (it < 0) b.kwh[n]!! else it } }
    }
    return out
}

private fun CloudStub.Account.dayKwh(d: LocalDate) = kwhBy(setOf(d)).values.sum()

private fun YearMonth.days() = (1..lengthOfMonth()).map { atDay(it) }.toSet()

/** Health of each device with readings: the share of each of the last 14 days its outlet drew over 5 W, and how often it started. */
private fun CloudStub.Account.appliance(d: JSONObject): JSONObject? {
    val mac = doc.getJSONArray("strips").objects().firstOrNull { it.optString("id") == d.optString("strip_id") }?.optString("mac") ?: return null
    val n = d.getInt("outlet")
    val today = LocalDate.now()
    val days = (13 downTo 0).map { today.minusDays(it.toLong()) }.map { day ->
        val on = readings.filter { it.mac == mac && it.at.toLocalDate() == day && n in it.watts }.map { it.watts[n]!! > 5 }
        Triple(day, if (on.isEmpty()) null else on.count { it }.toDouble() / on.size, on.zipWithNext().count { !it.first && it.second })
    }
    val known = days.filter { it.second != null }
    if (known.isEmpty()) return null
    val room = doc.getJSONArray("rooms").objects().firstOrNull { r ->
        doc.getJSONArray("strips").objects().any { it.optString("id") == d.optString("strip_id") && it.optString("room_id") == r.optString("id") }
    }
    val a = JSONObject().put("device_id", d.get("id")).put("name", d.optString("name")).put("type", d.optString("type"))
        .put("room", room?.optString("name")?.ifBlank { room.optString("type") } ?: JSONObject.NULL)
        .put("days", JSONArray(days.map { JSONObject().put("date", it.first.toString()).put("duty", it.second ?: JSONObject.NULL) }))
    // Two weeks of readings are needed to know what is usual for it.
    if (known.size < 14) return a.put("status", "learning").put("learning_days_left", 14 - known.size)
    val (usual, now) = known.take(7) to known.drop(7)
    val dutyNow = now.map { it.second!! }.average()
    val dutyUsual = usual.map { it.second!! }.average()
    val cyclesNow = now.map { it.third }.average()
    val cyclesUsual = usual.map { it.third }.average()
    val often = cyclesNow > cyclesUsual * 1.5
    return a.put("duty_now", dutyNow).put("duty_usual", dutyUsual).put("cycles_now", cyclesNow).put("cycles_usual", cyclesUsual)
        .put("learning_days_left", 0)
        .put("status", if (often || dutyNow > dutyUsual * 1.15) "working_harder" else "ok")
        .put("reason", if (often) "starts_often" else if (dutyNow > dutyUsual * 1.15) "runs_longer" else JSONObject.NULL)
}

internal fun CloudStub.powerRoutes() {
    route("GET", "power") { r, _ ->
        r.me.needsPlan()
        val day = r.query["date"]?.let { LocalDate.parse(it) } ?: LocalDate.now()
        val on = r.me.readings.filter { it.at.toLocalDate() == day }
        JSONObject().put("date", day.toString()).put("low", LOW).put("high", HIGH).put("summary", summary(on))
            .put("buckets", JSONArray(on.groupBy { it.at.hour }.map { (h, rs) ->
                val v = rs.map { it.volts }.filter { it > 0 }
                JSONObject().put("t", "%02d:00".format(h)).put("min", v.minOrNull() ?: JSONObject.NULL)
                    .put("max", v.maxOrNull() ?: JSONObject.NULL).put("avg", if (v.isEmpty()) JSONObject.NULL else v.average())
            }))
            .put("week", JSONArray((6 downTo 0).map { day.minusDays(it.toLong()) }.map { d ->
                summary(r.me.readings.filter { it.at.toLocalDate() == d }, JSONObject().put("date", d.toString()))
            }))
            .put("outages", JSONArray(r.me.cuts().filter { it.start.toLocalDate() == day }.map { r.me.cutJson(it) }))
    }
    route("GET", "outages") { r, _ ->
        r.me.needsPlan()
        val from = LocalDateTime.now().minusDays(r.query["days"]?.toLongOrNull() ?: 30)
        val cuts = r.me.cuts().filter { it.start.isAfter(from) }.reversed()
        val mins = cuts.map { Duration.between(it.start, it.end).toMinutes() }
        JSONObject().put("count", cuts.size).put("total_minutes", mins.sum()).put("longest_minutes", mins.maxOrNull() ?: 0)
            .put("outages", JSONArray(cuts.map { r.me.cutJson(it) }))
    }
    route("GET", "health") { r, _ ->
        r.me.needsPlan()
        JSONObject().put("appliances", JSONArray(r.me.doc.getJSONArray("devices").objects().mapNotNull { r.me.appliance(it) }))
    }
    route("GET", "usage") { r, _ ->
        val n = r.query["days"]?.toLongOrNull() ?: 7
        JSONObject().put("days", JSONArray((n - 1 downTo 0).map { LocalDate.now().minusDays(it) }.map {
            JSONObject().put("date", it.toString()).put("kwh", r.me.dayKwh(it))
        }))
    }
    route("GET", "usage/month") { r, _ ->
        r.me.needsPlan()
        val m = r.query["month"]?.let { YearMonth.parse(it) } ?: YearMonth.now()
        val devices = r.me.kwhBy(m.days())
        JSONObject().put("month", m.toString()).put("kwh", devices.values.sum())
            .put("prev_kwh", r.me.kwhBy(m.minusMonths(1).days()).values.sum())
            .put("days", JSONArray(m.days().sorted().map { JSONObject().put("date", it.toString()).put("kwh", r.me.dayKwh(it)) }))
            .put("devices", JSONArray(devices.filter { it.value > 0 }.map { (id, kwh) -> JSONObject().put("device_id", id.toLongOrNull() ?: id).put("kwh", kwh) }))
    }
}
