/*
 * Calls Store.saveScene with existing's id, or null when existing is null, plus the current icon.
 */
package life.komin.app

import androidx.compose.runtime.MutableState

internal suspend fun saveSceneAction(
    existing: Scene?,
    name: String,
    list: List<SceneAction>,
    iconState: MutableState<String>,
) { Store.saveScene(existing?.id, name, iconState.value, list) }
