package life.komin.app

/**
 * Same call as saveAutomationsOff: only clearVacation is set to true.
 */
private suspend fun disableAutomations() {
    Store.saveAutomations(clearVacation = true)
}
