package life.komin.app

/**
 * When I get home, a scene: the scene id is sent and restoring is turned off; other arguments keep defaults.
 */
internal suspend fun saveArriveScene(sc: Scene) {
    Store.saveAutomations(arriveSceneId = sc.id, arriveRestore = false)
}
