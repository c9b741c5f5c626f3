package life.komin.app

/**
 * This can keep enabled or turn it off, never turn it on.
 */
internal suspend fun updateVacationIds(v: Vacation, ids: List<String>) {
    // An empty device list switches the vacation mode off.
    Store.saveAutomations(
        vacation = v.copy(enabled = v.enabled && ids.isNotEmpty(), deviceIds = ids))
}
