package life.komin.app

import org.json.JSONObject

/**
 * One `GET home` snapshot: the home's rooms, strips and devices, the live strips keyed by
 * upper-cased MAC, and everything else the screens and widgets read from the same poll.
 */
data class Remote(
    val home: HomeModel,
    val live: Map<String, Strip>,
    val hubs: List<Hub>,
    /** The server's clock (ISO offset time), "" when it sent none. */
    val serverTime: String,
    val alerts: List<AlertItem>,
    val alertsUnread: Int,
    val scenes: List<Scene>,
    val schedules: List<Schedule>,
    val tvs: List<TvItem>,
    /** Strips the hub has found but that are not placed in a room yet. */
    val detected: List<Detected>,
    val settings: HomeSettings,
    val billing: Billing,
) {
    companion object {
        /** Parses the `GET home` body; a missing list reads as empty. */
        fun parse(text: String): Remote {
            val j = JSONObject(text)
            return Remote(
                home = HomeModel.of(
                    j.objects("rooms").map { Room(it.optString("id"), RoomType.of(it.optString("type")), it.optString("name")) },
                    j.objects("strips").map {
                        StripRef(it.optString("id"), it.optString("room_id"), it.optString("mac"), it.optString("name"))
                    },
                    j.objects("devices").map {
                        Device(
                            it.optString("id"), it.optString("strip_id"), it.optInt("outlet"), DeviceType.of(it.optString("type")),
                            it.optString("name"), it.optBoolean("always_on"), it.optInt("restore_delay_s"),
                            it.optJSONObject("auto_off")?.let { a -> AutoOff(a.optDouble("below_w"), a.optInt("minutes")) },
                            it.optJSONObject("auto_off_default")?.let { a -> AutoOff(a.optDouble("below_w"), a.optInt("minutes")) },
                        )
                    },
                ),
                live = j.objects("live").map { strip(it) }.associateBy { it.mac.uppercase() },
                hubs = j.objects("hubs").map {
                    Hub(it.optString("id"), it.optString("name"), it.optString("version"), it.optString("platform"),
                        it.str("last_seen").orEmpty())
                },
                serverTime = j.str("server_time").orEmpty(),
                alerts = j.objects("alerts").map {
                    AlertItem(
                        it.optString("id"), it.str("strip_id").orEmpty(), it.optString("kind"), it.int("outlet"), it.dbl("value"),
                        it.optBoolean("cut"), it.optBoolean("read"), it.optString("at"),
                        it.str("gateway_id").orEmpty(), it.optBoolean("pushed"),
                    )
                },
                alertsUnread = j.optInt("alerts_unread"),
                scenes = j.objects("scenes").map {
                    Scene(it.optString("id"), it.str("key"), it.optString("name"), it.str("icon").orEmpty(),
                        it.objects("actions").map { a -> SceneAction(a.optString("device_id"), a.optBoolean("on")) })
                },
                schedules = j.objects("schedules").map {
                    Schedule(
                        it.optString("id"), it.optString("type"), it.strs("device_ids"),
                        if (it.isNull("on")) null else it.optBoolean("on"), it.str("scene_id"), it.str("time"),
                        it.optInt("days"), it.str("run_at"), it.optBoolean("enabled"),
                        it.str("sun"), it.optInt("offset_min"), it.str("sun_at"),
                    )
                },
                tvs = j.objects("tvs").map {
                    TvItem(it.optString("id"), it.str("room_id"), it.optString("brand"), it.optString("name"),
                        it.optString("model"), it.str("ip"), it.optBoolean("online"), it.str("power"),
                        it.optBoolean("paired"), it.optBoolean("wol"))
                },
                detected = j.objects("detected").map { Detected(it.optString("mac"), it.optString("name"), it.optBoolean("online")) },
                settings = j.optJSONObject("settings")?.let {
                    HomeSettings(
                        it.optBoolean("auto_away"), it.str("arrive_scene_id"), it.optBoolean("arrive_restore"),
                        it.optJSONObject("vacation")?.let { v ->
                            Vacation(v.optBoolean("enabled"), v.strs("device_ids"), v.optString("until", "23:30"))
                        } ?: Vacation(),
                        it.optBoolean("has_location"), it.str("presence"),
                    )
                } ?: HomeSettings(),
                billing = Billing.parse(j.optJSONObject("billing")),
            )
        }

        private fun strip(o: JSONObject) = Strip(
            id = o.optString("id"),
            mac = o.optString("mac"),
            name = o.optString("name"),
            online = o.optBoolean("online"),
            voltage = o.dbl("voltage"),
            currentA = o.dbl("current_a"),
            rssi = o.int("rssi"),
            tempC = o.int("temp_c"),
            tripped = o.str("tripped"),
            protection = o.optJSONObject("protection")?.let {
                Protection(it.optBoolean("enabled"), it.optInt("v_min"), it.optInt("v_max"), it.optInt("temp_warn"), it.optInt("temp_cut"))
            } ?: Protection(),
            outlets = o.objects("outlets").map {
                Outlet(it.optInt("n"), it.optBoolean("on"), it.optDouble("power_w", 0.0), it.optDouble("energy_kwh", 0.0))
            },
            model = o.optString("model"),
            fw = o.optString("fw"),
            ip = o.str("ip"),
            bodyTempC = o.int("body_temp_c"),
            hottestOutletC = o.int("hottest_outlet_c"),
            uptimeS = if (o.isNull("uptime_s")) null else o.optLong("uptime_s"),
            onlineSince = o.str("online_since"),
            lastSeen = o.str("last_seen"),
            moduleMac = o.str("module_mac"),
            childLock = o.optBoolean("child_lock"),
            powerOn = o.optString("power_on", "last"),
        )

        /** Absent keys and JSON null both give null. */
        private fun JSONObject.str(k: String): String? = if (isNull(k)) null else optString(k)
        private fun JSONObject.int(k: String): Int? = if (isNull(k)) null else optInt(k)
        private fun JSONObject.dbl(k: String): Double? = if (isNull(k)) null else optDouble(k)

        /** A missing array gives an empty list. */
        private fun JSONObject.objects(k: String): List<JSONObject> =
            optJSONArray(k)?.let { a -> (0 until a.length()).map { a.getJSONObject(it) } } ?: emptyList()
        private fun JSONObject.strs(k: String): List<String> =
            optJSONArray(k)?.let { a -> (0 until a.length()).map { a.optString(it) } } ?: emptyList()
    }
}
