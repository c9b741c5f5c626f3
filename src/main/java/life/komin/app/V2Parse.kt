/*
 * Turns the text of JSON responses into the models the screens use. Each public function parses
 * the whole text into a JSONObject, which throws if the text isn't a valid object, and then reads
 * fields through the private helpers so that missing values become "", null, 0 or an empty list.
 * The `outage` function is shared by `outages` and `power`. The `summary` function serves both the
 * day summary and each week entry in `power`.
 */
package life.komin.app

import org.json.JSONArray
import org.json.JSONObject

/**
 * Parses the /api/v2 responses into the models the screens use.
 */
object V2Parse {

    /**
     * A missing key and a JSON null both give "", which lets callers turn an absent value into a
     * default with ifBlank.
     */
    private fun JSONObject.str(k: String) = if (!isNull(k) && has(k)) optString(k) else ""
    /**
     * Gives null for a missing or JSON-null key. A value that is present but not numeric comes
     * back from optDouble as NaN, not null.
     */
    private fun JSONObject.num(k: String) = if (!isNull(k) && has(k)) optDouble(k) else null

    /**
     * A missing array gives an empty list. Any element that isn't an object makes getJSONObject
     * throw.
     */
    private fun JSONArray?.objects(): List<JSONObject> =
        if (this == null) emptyList() else (0 until length()).map { getJSONObject(it) }

    /**
     * The strips array is read twice, and names and ids are filtered separately. An entry with a
     * blank name but a set id therefore shifts the two lists out of step. `startExact` is true
     * when the key is absent.
     */
    fun outage(o: JSONObject) = OutageItem(
        start = o.str("start"),
        end = o.str("end"),
        minutes = o.optInt("minutes"),
        startExact = o.optBoolean("start_exact", true),
        stripNames = o.optJSONArray("strips").objects().map { it.str("name") }.filter { it.isNotBlank() },
        stripIds = o.optJSONArray("strips").objects().map { it.str("id") }.filter { it.isNotBlank() },
    )

    /**
     * Absent totals read as 0.
     */
    fun outages(text: String): Outages {
        val root = JSONObject(text)
        return Outages(
            count = root.optInt("count"),
            totalMinutes = root.optInt("total_minutes"),
            longestMinutes = root.optInt("longest_minutes"),
            list = root.optJSONArray("outages").objects().map(::outage),
        )
    }

    /**
     * A null object yields null min, max and avg and zero minute counts, as when a response has no
     * "summary".
     */
    private fun summary(o: JSONObject?) = VoltSummary(
        min = o?.num("min"),
        max = o?.num("max"),
        avg = o?.num("avg"),
        minutesLow = o?.optInt("minutes_low") ?: 0,
        minutesHigh = o?.optInt("minutes_high") ?: 0,
        measuredMinutes = o?.optInt("measured_minutes") ?: 0,
    )

    fun power(text: String): PowerDay {
        val root = JSONObject(text)
        // When the response omits them, `low` falls back to 200 and `high` to 240.
        return PowerDay(
            date = root.str("date"),
            low = root.optInt("low", 200),
            high = root.optInt("high", 240),
            summary = summary(root.optJSONObject("summary")),
            buckets = root.optJSONArray("buckets").objects().map {
                // `min` and `max` use optDouble directly, so a missing value becomes NaN, while a
                // missing `avg` becomes null.
                VoltBucket(it.str("t"), it.optDouble("min"), it.optDouble("max"), it.num("avg"))
            },
            week = root.optJSONArray("week").objects().map { VoltDay(it.str("date"), summary(it)) },
            outages = root.optJSONArray("outages").objects().map(::outage),
        )
    }

    fun health(text: String): List<Appliance> {
        val root = JSONObject(text)
        // A blank room or reason becomes null. Each day pairs its date with a duty that may be
        // null.
        return root.optJSONArray("appliances").objects().map { a ->
            Appliance(
                deviceId = a.str("device_id"),
                name = a.str("name"),
                type = DeviceType.of(a.str("type")),
                room = a.str("room").ifBlank { null },
                status = a.str("status"),
                reason = a.str("reason").ifBlank { null },
                dutyNow = a.num("duty_now"),
                dutyUsual = a.num("duty_usual"),
                cyclesNow = a.num("cycles_now"),
                cyclesUsual = a.num("cycles_usual"),
                learningDaysLeft = a.optInt("learning_days_left"),
                days = a.optJSONArray("days").objects().map { it.str("date") to it.num("duty") },
            )
        }
    }

    fun family(text: String): Family {
        val root = JSONObject(text)
        // A blank role defaults to "owner". A missing owner object gives an empty name. Only the
        // number of invites is kept.
        return Family(
            role = root.str("role").ifBlank { "owner" },
            ownerName = (root.optJSONObject("owner") ?: JSONObject()).str("name"),
            allowed = root.optBoolean("allowed"),
            members = root.optJSONArray("members").objects().map { m ->
                Member(
                    id = m.str("id"),
                    name = m.str("name"),
                    contact = m.str("contact"),
                    role = m.str("role"),
                    deviceIds = run {
                        // Each element is stored as its string form, whatever its JSON type.
                        val out = ArrayList<String>()
                        val a = m.optJSONArray("device_ids")
                        if (a != null) for (i in 0 until a.length()) out.add(a.get(i).toString())
                        out
                    },
                )
            },
            invites = root.optJSONArray("invites")?.length() ?: 0,
        )
    }

    fun prayer(text: String): PrayerDay {
        val root = JSONObject(text)
        // A missing "times" object gives an empty map. Every value is read as a string, and a
        // blank "next" becomes null.
        val times = root.optJSONObject("times") ?: JSONObject()
        return PrayerDay(
            times = times.keys().asSequence().associateWith { times.optString(it) },
            next = root.str("next").ifBlank { null },
        )
    }
}
