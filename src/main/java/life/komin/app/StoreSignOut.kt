package life.komin.app

/**
 * Every Exception is swallowed, so this always returns normally even when the logout request
 * fails.
 */
internal suspend fun signOutRequest() {
    try {
        CloudApi.post("auth/logout")
    } catch (e: Exception) {
        // Logout failures are ignored.
    }
}
