/*
 * Deletes a schedule by passing only its id to Store.deleteSchedule.
 */
package life.komin.app

internal suspend fun deleteScheduleAction(schedule: Schedule) { Store.deleteSchedule(schedule.id) }
