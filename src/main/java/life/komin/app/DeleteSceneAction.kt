package life.komin.app

/**
 * Only the scene's id reaches Store; its other fields are ignored here.
 */
private suspend fun deleteSceneAction(existing: Scene) { Store.deleteScene(existing.id) }
