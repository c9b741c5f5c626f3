/*
 * Sets a schedule's enabled flag through Store, passing only its id.
 */
package life.komin.app

internal suspend fun enableScheduleAction(schedule: Schedule, enabled: Boolean) { Store.setScheduleEnabled(schedule.id, enabled) }
