package life.komin.app

import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

object Store {
    private var prefs: SharedPreferences? = null

    /** Home coords, synced to the cloud. */
    suspend fun saveHomeLocation(lat: Double?, lng: Double?) {
        // JSONObject.put with a null value removes the key, so JSONObject.NULL is used to send a
        // null lat or lng as an explicit JSON null.
        CloudApi.patch("home", JSONObject().put("lat", lat ?: JSONObject.NULL).put("lng", lng ?: JSONObject.NULL))
    }
    suspend fun saveCity(c: City) {
        // Cloud first, so a failure throws before local state is updated.
        saveHomeLocation(c.lat, c.lng); setCity(c.key)
        prefs?.edit()?.putString("city", c.key)?.apply()
        refresh()
    }

    /** Reports the phone arriving at or leaving home; returns the name the server sends
     *  back as "ran" (or null). */
    suspend fun reportPresence(state: String): String? {
        val r = JSONObject(CloudApi.post("presence", JSONObject().put("state", state)) as String)
        // optString would turn a JSON null into the text "null", so isNull is checked first. A
        // missing "ran" key also gives null.
        return if (r.isNull("ran")) null else r.optString("ran")
    }

    suspend fun addSunDaily(sun: String, offset: Int, days: Int, deviceIds: List<String>, on: Boolean, sceneId: String?) {
        val b = JSONObject().put("type", "daily").put("sun", sun).put("offset_min", offset).put("days", days)
        // A scene schedule sends only scene_id. "on" and device_ids are sent only when sceneId is
        // null.
        if (sceneId != null) b.put("scene_id", num(sceneId))
        else b.put("on", on).put("device_ids", JSONArray(deviceIds.map { num(it) }))
        CloudApi.post("schedules", b)
    }

    // ---- TVs ----
    /** Registers a TV with the cloud. */
    suspend fun addTv(tvId: String, roomId: String?, name: String) {
        CloudApi.post(
            "tvs",
            JSONObject()
                .put("tv_id", num(tvId))
                .put("room_id", roomId?.let { num(it) } ?: JSONObject.NULL)
                .put("name", name.trim())
        )
    }

    suspend fun updateTv(tvId: String, name: String? = null, roomId: String? = null) {
        // A null argument leaves that field out, so with both null the body is an empty object.
        CloudApi.patch("tvs/$tvId", JSONObject().apply {
            if (name != null) put("name", name.trim())
            if (roomId != null) put("room_id", num(roomId))
        })
    }

    suspend fun removeTv(tvId: String) {
        CloudApi.delete("tvs/$tvId")
    }

    /** Sends a key press to a TV. */
    suspend fun tvKey(tvId: String, key: String) {
        CloudApi.post("tvs/$tvId/key", JSONObject().put("key", key))
    }

    /**
     * Gives null when remote data isn't loaded yet or no TV has this id.
     */
    fun tv(id: String): TvItem? = remote?.tvs?.firstOrNull { it.id == id }

    // ---- Watch pairing code ----
    suspend fun watchCode(): WatchCode {
        val o = JSONObject(CloudApi.post("me/watch-code") as String)
        // "code" is required and throws if absent. A missing expires_at becomes "".
        return WatchCode(o.getString("code"), o.optString("expires_at"))
    }
}
