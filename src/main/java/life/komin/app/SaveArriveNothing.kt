package life.komin.app

/**
 * When I get home, nothing: passes only clearArrive; every other saveAutomations argument keeps its default.
 */
internal suspend fun saveArriveNothing() {
    Store.saveAutomations(clearArrive = true)
}
