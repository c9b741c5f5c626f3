package life.komin.app

/**
 * Only the id and the new flag reach Store; schedule's other fields aren't read.
 */
private suspend fun setScheduleEnabledAction(schedule: Schedule, enabled: Boolean) { Store.setScheduleEnabled(schedule.id, enabled) }
