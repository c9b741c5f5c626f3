/*
 * Deletes the given scene by passing its id to Store.deleteScene.
 */
package life.komin.app

internal suspend fun deleteSceneAction(existing: Scene) { Store.deleteScene(existing.id) }
