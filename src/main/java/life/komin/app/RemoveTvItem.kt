/*
 * Deletes a TV from Store, passing only its id.
 */
package life.komin.app

internal suspend fun removeTvItem(tv: TvItem) { Store.removeTv(tv.id) }
