package life.komin.app

/** Shared error tail for the actions: run [block], refresh, then report [ok] in [say] and run
 *  [then]. An expired session (401) signs out, a plan-blocked action (402) explains itself and
 *  raises the plan prompt, and any other failure reports in [say]. Only success runs [then]. */
internal suspend fun storeAct(block: suspend () -> Unit, ok: String?, say: (String) -> Unit, then: () -> Unit) {
    try {
        block()
        Store.refresh()
        ok?.let(say)
        then()
    } catch (e: CloudException) {
        when {
            e.status == 401 -> Store.endSession(Store.ui.signedOutElsewhere)
            // An action the plan blocks raises the plan prompt; everything
            // else reports in the caller's own wording.
            e.status == 402 -> {
                say(Store.planMessage(e))
                Store.planPrompt = true
            }
            else -> say(
                if (e.status == 0) Store.ui.cantReachServer
                else e.message ?: Store.ui.somethingWrong
            )
        }
    }
}
