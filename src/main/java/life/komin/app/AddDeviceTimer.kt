/*
 * Adds a timer for this single device, wrapping its id in a one-element list.
 */
package life.komin.app

internal suspend fun addDeviceTimer(d: Device, m: Int) {
    Store.addTimer(listOf(d.id), false, m)
}
