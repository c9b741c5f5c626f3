package life.komin.app

/**
 * When I leave home, off: only autoAway is set to false.
 */
internal suspend fun disableAutoAway() {
    Store.saveAutomations(autoAway = false)
}
