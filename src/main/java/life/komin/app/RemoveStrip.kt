/*
 * Asks Store to remove the strip with the given strip's id.
 */
package life.komin.app

internal suspend fun removeStrip(strip: StripRef) {
    Store.removeStrip(strip.id)
}
