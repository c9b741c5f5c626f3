package life.komin.app

/**
 * This can keep enabled or turn it off, never turn it on.
 */
private suspend fun updateVacationIds(v: Vacation, ids: List<String>) {
    // An empty scene list switches the vacation mode off.
    Store.saveAutomations(
        vacation = v.copy(enabled = v.enabled && ids.isNotEmpty(), sceneIds = ids))
}
