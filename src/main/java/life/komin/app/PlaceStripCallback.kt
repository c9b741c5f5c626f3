/*
 * Suspending action that places the detected strip, by its MAC, in the room.
 */
package life.komin.app

internal class PlaceStripCallback(
  private val strip: Detected,
  private val room: Room,
) : suspend () -> Unit {
  override suspend fun invoke() {
    Store.placeStrip(strip.mac, room.id)
  }
}
