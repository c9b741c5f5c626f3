/*
 * Holds a named scene and its device actions; empty means it has no actions.
 */
package life.komin.app

data class Scene(
    val id: String,
    val key: String?,
    val name: String,
    val icon: String,
    val actions: List<SceneAction>,
) { val empty get() = actions.isEmpty() }
