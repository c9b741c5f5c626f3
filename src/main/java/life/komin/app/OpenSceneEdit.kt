/*
 * Opens the scene editor; a null scene gives Route.SceneEdit a null id.
 */
package life.komin.app

internal fun openSceneEdit(nav: Nav, sc: Scene?) {
    nav.go(Route.SceneEdit(sc?.id))
}
