/*
 * Runs the selected scene by passing only its id to Store.runScene.
 */
package life.komin.app

internal suspend fun sceneRunAction(sel: Scene) {
    Store.runScene(sel.id)
}
