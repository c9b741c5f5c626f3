package life.komin.app

import org.json.JSONArray
import org.json.JSONObject

/** POST one batch switch for [devices], then refresh. */
internal suspend fun setDevices(on: Boolean, source: String?, devices: List<Device>, onError: (String) -> Unit) {
    try {
        val ids = JSONArray((devices).map { it.id.toLongOrNull() ?: it.id })
        CloudApi.post("switch", JSONObject()
            .put("on", on)
            .put("source", source)
            .put("device_ids", ids))
        Store.refresh()
    } catch (e: CloudException) {
        // Drop the pending state of these devices.
        devices.forEach { device -> Store.key(device)?.let { Store.pendingMap.remove(it) } }
        when {
            e.status == 401 -> Store.endSession(Store.ui.signedOutElsewhere)
            // A switch the plan blocks raises the plan prompt.
            e.status == 402 -> {
                onError(Store.planMessage(e))
                Store.planPrompt = true
            }
            else -> onError(e.message ?: Store.ui.somethingWrong)
        }
    }
}
