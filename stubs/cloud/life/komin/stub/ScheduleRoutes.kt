// The stand-in cloud's schedules and automations (see CloudStub.kt): schedules, PATCH home for the automations and the
// home's location, POST presence (leaving runs the Away scene or switches all off, arriving restores or runs a scene),
// and GET prayer-times worked out from the home's location.
package life.komin.stub

import java.time.LocalDate
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan
import org.json.JSONArray
import org.json.JSONObject

private val CloudStub.Account.settings: JSONObject get() = doc.getJSONObject("settings")

/** Where [a]'s home is, as the app's "home is here" sets it. */
fun CloudStub.homeAt(a: CloudStub.Account, lat: Double, lng: Double) {
    a.settings.put("lat", lat).put("lng", lng).put("has_location", true)
}

/** A one-shot timer of [a] that switches [device] [on] in [minutes]. Its entry. */
fun CloudStub.timer(a: CloudStub.Account, device: JSONObject, minutes: Long, on: Boolean): JSONObject =
    JSONObject().put("id", newId()).put("type", "once").put("enabled", true).put("device_ids", JSONArray().put(device.get("id")))
        .put("on", on).put("days", 0).put("run_at", OffsetDateTime.now().plusMinutes(minutes).toString())
        .also { a.doc.getJSONArray("schedules").put(it) }

/**
 * The day's sun and prayer times ("HH:mm", in [zone]) at [lat], [lng]: the sun's declination and the equation of time
 * give solar noon (dhuhr); the hour angle at which the sun stands at an altitude gives the others: sunrise and sunset
 * (maghrib) at -0.833°, fajr at -19.5° and isha at -17.5° (the Egyptian rule), asr where a shadow is its object's length
 * plus the noon shadow.
 */
fun prayerTimes(lat: Double, lng: Double, date: LocalDate, zone: ZoneId): Map<String, String> {
    val rad = PI / 180
    val g = 2 * PI / 365 * (date.dayOfYear - 1)
    val decl = 0.006918 - 0.399912 * cos(g) + 0.070257 * sin(g) - 0.006758 * cos(2 * g) + 0.000907 * sin(2 * g) -
        0.002697 * cos(3 * g) + 0.00148 * sin(3 * g)
    val eqt = 229.18 * (0.000075 + 0.001868 * cos(g) - 0.032077 * sin(g) - 0.014615 * cos(2 * g) - 0.040849 * sin(2 * g))
    val noon = 720 - 4 * lng - eqt
    // Minutes from UTC midnight at which the sun stands at [alt] degrees, before or after noon.
    fun at(alt: Double, after: Boolean): Double {
        val h = acos((sin(alt * rad) - sin(lat * rad) * sin(decl)) / (cos(lat * rad) * cos(decl))) / rad
        return noon + (if (after) 4 else -4) * h
    }
    val asrAlt = atan(1 / (1 + tan(abs(lat * rad - decl)))) / rad
    val utc = date.atStartOfDay(ZoneOffset.UTC)
    fun hhmm(min: Double) = utc.plusSeconds((min * 60).toLong()).withZoneSameInstant(zone).format(DateTimeFormatter.ofPattern("HH:mm"))
    return linkedMapOf(
        "fajr" to hhmm(at(-19.5, false)), "sunrise" to hhmm(at(-0.833, false)), "dhuhr" to hhmm(noon),
        "asr" to hhmm(at(asrAlt, true)), "maghrib" to hhmm(at(-0.833, true)), "isha" to hhmm(at(-17.5, true)),
    )
}

internal fun CloudStub.scheduleRoutes() {
    fun CloudStub.Request.schedule(id: String) =
        me.doc.getJSONArray("schedules").objects().firstOrNull { it.optString("id") == id } ?: throw CloudStub.Refused(404, "not_found")
    // {type: once, minutes, on, device_ids} runs once after the minutes; {type: daily, time | sun + offset_min, days,
    // scene_id | on + device_ids} on the days of the mask. A sun time needs the home's location.
    route("POST", "schedules") { r, _ ->
        val b = r.body
        val sc = JSONObject().put("id", newId()).put("type", b.getString("type")).put("enabled", true)
            .put("device_ids", b.optJSONArray("device_ids") ?: JSONArray()).put("on", b.opt("on") ?: JSONObject.NULL)
            .put("scene_id", b.opt("scene_id") ?: JSONObject.NULL).put("days", b.optInt("days"))
        if (b.getString("type") == "once") sc.put("run_at", OffsetDateTime.now().plusMinutes(b.getLong("minutes")).toString())
        else if (b.has("sun")) {
            if (!r.me.settings.optBoolean("has_location")) throw CloudStub.Refused(409, "no_location")
            sc.put("sun", b.getString("sun")).put("offset_min", b.optInt("offset_min"))
        } else sc.put("time", LocalTime.parse(b.getString("time")).toString())
        r.me.doc.getJSONArray("schedules").put(sc)
        sc
    }
    route("PATCH", "schedules/{id}") { r, (id) -> r.schedule(id).put("enabled", r.body.getBoolean("enabled")) }
    route("DELETE", "schedules/{id}") { r, (id) ->
        r.schedule(id)
        val list = r.me.doc.getJSONArray("schedules")
        for (i in list.length() - 1 downTo 0) if (list.getJSONObject(i).optString("id") == id) list.remove(i)
        JSONObject()
    }
    // The automations (auto_away, arrive_restore, arrive_scene_id, vacation) and the home's location (lat, lng).
    route("PATCH", "home") { r, _ ->
        val s = r.me.settings
        for (k in listOf("auto_away", "arrive_restore", "arrive_scene_id", "vacation", "lat", "lng")) if (r.body.has(k)) s.put(k, r.body.get(k))
        if (r.body.has("lat")) s.put("has_location", !r.body.isNull("lat"))
        JSONObject()
    }
    // {state: away | home}; answers what ran: the scene's name, "restore", or null.
    route("POST", "presence") { r, _ ->
        val a = r.me
        val s = a.settings.put("presence", r.body.getString("state"))
        val devices = a.doc.getJSONArray("devices").objects()
        var ran: Any = JSONObject.NULL
        if (r.body.getString("state") == "away") {
            s.put("on_when_left", JSONArray(devices.filter { a.outletOf(it.optString("id"))?.optBoolean("on") == true }.map { it.get("id") }))
            if (s.optBoolean("auto_away")) {
                val away = a.doc.getJSONArray("scenes").objects().firstOrNull { it.optString("key") == "away" && it.getJSONArray("actions").length() > 0 }
                if (away != null) { a.runScene(away); ran = away.getString("name") }
                else { devices.filter { !it.optBoolean("always_on") }.forEach { a.switchDevice(it.optString("id"), false) }; ran = "All off" }
            }
        } else if (s.optBoolean("arrive_restore")) {
            val heats = setOf("heater", "water_heater", "kettle", "microwave", "espresso", "coffee")
            val was = s.optJSONArray("on_when_left")?.let { l -> (0 until l.length()).map { l.get(it).toString() } }.orEmpty()
            devices.filter { it.optString("id") in was && it.optString("type") !in heats }.forEach { a.switchDevice(it.optString("id"), true) }
            ran = "restore"
        } else if (!s.isNull("arrive_scene_id") && s.has("arrive_scene_id")) {
            a.doc.getJSONArray("scenes").objects().firstOrNull { it.optString("id") == s.get("arrive_scene_id").toString() }
                ?.let { a.runScene(it); ran = it.getString("name") }
        }
        JSONObject().put("ran", ran)
    }
    // Today's times at the home's location, and the next one still to come (fajr once isha has passed).
    route("GET", "prayer-times") { r, _ ->
        val s = r.me.settings
        if (!s.optBoolean("has_location")) throw CloudStub.Refused(409, "no_location")
        val times = prayerTimes(s.getDouble("lat"), s.getDouble("lng"), LocalDate.now(), ZoneId.systemDefault())
        val now = LocalTime.now().toString().take(5)
        JSONObject().put("times", JSONObject(times as Map<*, *>)).put("next", times.entries.firstOrNull { it.value > now }?.key ?: "fajr")
    }
}
