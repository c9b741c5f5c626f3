package life.komin.app

import org.json.JSONObject

/**
 * Switch outlet 0 of each target strip off, then refresh. An expired session (401)
 * signs out; a plan-blocked switch (402) reports and raises the plan prompt; any
 * other failure reports in [onError].
 */
internal suspend fun roomOffWork(targets: List<StripRef>, onError: (String) -> Unit) {
    try {
        targets.forEach { strip ->
            CloudApi.post("switch", JSONObject().put("on", false).put("strip_id", Store.num(strip.id)).put("outlet", 0))
        }
        Store.refresh()
    } catch (e: CloudException) {
        when {
            e.status == 401 -> Store.endSession(Store.ui.signedOutElsewhere)
            e.status == 402 -> {
                onError(Store.planMessage(e))
                Store.planPrompt = true
            }
            else -> onError(e.message ?: Store.ui.somethingWrong)
        }
    }
}
