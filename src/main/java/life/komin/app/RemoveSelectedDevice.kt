/*
 * Removes the given device from Store, identifying it only by its id.
 */
package life.komin.app

internal suspend fun removeSelectedDevice(d: Device) {
    Store.removeDevice(d.id)
}
