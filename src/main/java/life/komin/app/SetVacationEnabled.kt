/*
 * Saves a copy of the vacation whose enabled flag is replaced by on.
 */
package life.komin.app

internal suspend fun setVacationEnabled(v: Vacation, on: Boolean) {
    Store.saveAutomations(vacation = v.copy(enabled = on))
}
