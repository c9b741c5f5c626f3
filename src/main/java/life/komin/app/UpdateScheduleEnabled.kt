/*
 * Sets a schedule's enabled flag in Store, keyed only by its id.
 */
package life.komin.app

suspend fun updateScheduleEnabled(sc: Schedule, v: Boolean) {
    Store.setScheduleEnabled(sc.id, v)
}
