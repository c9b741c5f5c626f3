package life.komin.app

/**
 * Only the scene id is sent; other saveAutomations arguments keep defaults.
 */
private suspend fun saveSceneAutomations(sc: Scene) {
    Store.saveAutomations(sceneId = sc.id)
}
