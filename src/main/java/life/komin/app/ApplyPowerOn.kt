/*
 * Saves a strip's power-on mode, chosen by index: 0 is "off", 1 is "on", 2 is "last"; any other
 * index throws IndexOutOfBoundsException.
 */
package life.komin.app

internal suspend fun applyPowerOn(strip: StripRef, i: Int) {
    Store.setPowerOn(strip.id, listOf("off", "on", "last")[i])
}
