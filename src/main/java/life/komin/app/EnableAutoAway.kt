package life.komin.app

/**
 * When I leave home: only autoAway is set to true.
 */
internal suspend fun enableAutoAway() {
    Store.saveAutomations(autoAway = true)
}
