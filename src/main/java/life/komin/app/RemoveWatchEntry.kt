/*
 * Deletes a stored watch entry, found by the watch's id.
 */
package life.komin.app

suspend fun removeWatchEntry(watch: Store.Watch) {
    Store.removeWatch(watch.id)
}
