/*
 * Sends the device rule with m multiplied by 60, so 5 becomes 300.
 */
package life.komin.app

private suspend fun setDeviceMinutes(d: Device, m: Int) {
    Api2.deviceRules(d.id, m * 60)
}
