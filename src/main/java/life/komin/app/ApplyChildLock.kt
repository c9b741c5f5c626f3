/*
 * Passes the child-lock flag v to Store for the given strip's id.
 */
package life.komin.app

internal suspend fun applyChildLock(strip: StripRef, v: Boolean) {
    Store.setChildLock(strip.id, v)
}
