package life.komin.app

/**
 * When I get home, restore: passes only arriveRestore; every other saveAutomations argument keeps its default.
 */
internal suspend fun saveArriveRestore() {
    Store.saveAutomations(arriveRestore = true)
}
