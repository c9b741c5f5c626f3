/*
 * Unlinks a hub through Store, identifying it only by its id.
 */
package life.komin.app

suspend fun unlinkHubFromSettings(hub: Hub) {
    Store.unlinkHub(hub.id)
}
