/*
 * Callable that, when invoked, sets the shared icon state to its icon.
 */
package life.komin.app

import androidx.compose.runtime.MutableState

internal class SceneIconSelect(private val icon: String, private val iconState: MutableState<String>) : () -> Unit {
    override fun invoke() { iconState.value = icon }
}
