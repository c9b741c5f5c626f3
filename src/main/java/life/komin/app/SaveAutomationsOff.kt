package life.komin.app

/**
 * When I get home, nothing: passes only clearArrive; every other saveAutomations argument keeps its default.
 */
internal suspend fun saveAutomationsOff() {
    Store.saveAutomations(clearArrive = true)
}
