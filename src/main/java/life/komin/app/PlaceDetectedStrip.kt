/*
 * Puts a detected strip into the given room, identifying the strip by its MAC address.
 */
package life.komin.app

private suspend fun placeDetectedStrip(d: Detected, roomId: String) {
    Store.placeStrip(d.mac, roomId)
}
