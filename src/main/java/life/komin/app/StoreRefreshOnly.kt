/*
 * Triggers a Store refresh and nothing else, touching no UI state.
 */
package life.komin.app

suspend fun refreshStoreOnly() {
    Store.refresh()
}
