package life.komin.app

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/** The single source: runs API calls, refetches, and exposes observable state. */
object Store {
    /**
     * MainScope runs on the main dispatcher, so pendingMap is only changed from the main thread.
     */
    private val scope = MainScope()
    private lateinit var ui: Str

    private val pendingMap: SnapshotStateMap<String, Pending> = mutableStateMapOf()  // outlet key → optimistic state

    /** Optimistic outlet state awaiting server confirmation. */
    private class Pending(val on: Boolean, val since: Long, val label: String, val onError: (String) -> Unit)

    /** Id of the first room of this type, creating the room if there is none. */
    suspend fun roomOfType(type: RoomType): String {
        home.rooms.firstOrNull { it.type == type }?.let { return it.id }
        addRoom(type)
        // Reload so home.rooms includes the room just added; if it is still absent, fail with code
        // 0.
        refresh()
        return home.rooms.firstOrNull { it.type == type }?.id
            ?: throw CloudException(0, ui.somethingWrong, null)
    }

    suspend fun saveProtection(stripId: String, p: Protection) {
        CloudApi.patch("strips/$stripId", JSONObject().put("protection",
            JSONObject().put("enabled", p.enabled).put("v_min", p.vMin)
                .put("v_max", p.vMax).put("temp_warn", p.tempWarn).put("temp_cut", p.tempCut)))
    }

    suspend fun addDevices(list: List<NewDevice>) {
        CloudApi.post("devices", JSONObject().put("devices",
            JSONArray(list.map { JSONObject().put("strip_id", num(it.stripId)).put("outlet", it.outlet)
                .put("type", it.type.key).put("name", it.name.trim()) })))
    }

    suspend fun removeDevice(deviceId: String) {
        CloudApi.delete("devices/$deviceId")
    }

    suspend fun renameDevice(deviceId: String, name: String) {
        CloudApi.patch("devices/$deviceId", JSONObject().put("name", name.trim()))
    }

    /** Edit a device's kind and name together. */
    suspend fun changeDevice(deviceId: String, type: DeviceType, name: String) {
        CloudApi.patch("devices/$deviceId", JSONObject().put("type", type.key).put("name", name.trim()))
    }

    /** Optimistic tap: render immediately, promise to the server in background. onError gets a localized message. */
    fun setOutlet(strip: StripRef, n: Int, on: Boolean, onError: (String) -> Unit = {}) {
        // Refuse while the strip has a problem; under protection, switching off is still allowed.
        val problem = problem(strip)
        if (problem != null && (problem != Problem.PROTECTION || on)) { onError(ui.problemTitle(problem)); return }
        val k = outletKey(strip, n)
        if (k in pendingMap || isOutletOn(strip, n) == on) return  // in flight or no change
        // Recorded before the request starts, so the new state shows at once and repeat taps are
        // turned away above until the call settles.
        pendingMap[k] = Pending(on, System.currentTimeMillis(), ui.outlet(n), onError)
        scope.launch {
            try {
                CloudApi.patch("strips/${strip.ref}/outlets/$n", JSONObject().put("on", on))
                // The entry may already be gone by now; only when this call still held it is a
                // refresh issued.
                if (pendingMap.remove(k) != null) refresh()
            } catch (e: CloudException) {
                // On failure the optimistic value is dropped and state reloaded before the caller
                // hears of the error.
                pendingMap.remove(k)
                refresh()
                onError(e.message ?: ui.somethingWrong)
            }
        }
    }

    /** Create (`id == null`) or update a scene with its list of state actions. */
    suspend fun saveScene(id: String?, name: String, icon: String?, actions: List<SceneAction>) {
        val body = JSONObject().put("name", name.trim()).put("icon", icon)
            .put("actions", JSONArray(actions.map { JSONObject().put("device_id", num(it.deviceId)).put("on", it.on) }))
        // A null id creates the scene with POST; otherwise the same body replaces it with PATCH.
        if (id == null) CloudApi.post("scenes", body) else CloudApi.patch("scenes/$id", body)
    }

    suspend fun deleteScene(id: String) {
        CloudApi.delete("scenes/$id")
    }

}
