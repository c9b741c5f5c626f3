/*
 * Deletes a schedule from Store, identifying it only by its id.
 */
package life.komin.app

suspend fun removeSchedule(sc: Schedule) {
    Store.deleteSchedule(sc.id)
}
