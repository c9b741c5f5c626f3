/*
 * Sets or clears the always-on flag for the given device, identifying it by id.
 */
package life.komin.app

internal suspend fun setDeviceAlwaysOn(d: Device, v: Boolean) {
    Store.setAlwaysOn(d.id, v)
}
