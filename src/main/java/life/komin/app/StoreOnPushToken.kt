package life.komin.app

/**
 * Send the push token to the cloud. Best-effort: any failure is swallowed.
 */
internal suspend fun onPushToken(token: String) {
    try {
        Store.sendPushToken(token)
    } catch (e: Exception) {
    }
}
