package life.komin.app

/**
 * Passes only clearVacation; every other saveAutomations argument keeps its default.
 */
private suspend fun saveAutomationsOff() {
    Store.saveAutomations(clearVacation = true)
}
