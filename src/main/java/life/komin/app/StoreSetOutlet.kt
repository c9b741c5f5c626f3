/*
 * Posts an on/off switch for one outlet of a strip to the cloud, then refreshes the store. On a
 * CloudException it clears pending key k: 401 ends the session, 402 reports the plan message and
 * raises the plan prompt.
 */
package life.komin.app

import org.json.JSONObject

internal suspend fun setOutletRequest(on: Boolean, strip: StripRef, n: Int, k: String, onError: (String) -> Unit) {
    try {
        val body = JSONObject().put("on", on).put("strip_id", Store.num(strip.id)).put("outlet", n)
        CloudApi.post("switch", body)
        Store.refresh()
    } catch (e: CloudException) {
        Store.pendingMap.remove(k)
        when (e.status) {
            401 -> Store.endSession(Store.ui.signedOutElsewhere)
            402 -> { onError(Store.planMessage(e)); Store.planPrompt = true }
            else -> onError(e.message ?: Store.ui.somethingWrong)
        }
    }
}
