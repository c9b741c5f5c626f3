package life.komin.app

/**
 * Same call as saveAutomationsOn: only automationsEnabled is set to true.
 */
private suspend fun enableAutomations() {
    Store.saveAutomations(automationsEnabled = true)
}
