package life.komin.app

/**
 * Passes only automationsEnabled; every other saveAutomations argument keeps its default.
 */
private suspend fun saveAutomationsOn() {
    Store.saveAutomations(automationsEnabled = true)
}
