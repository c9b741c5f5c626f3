/*
 * Renders one icon choice in a lazy list, fetched from items by index. Selection is derived, not
 * stored: a cell is selected when its name equals the shared icon state, and tapping writes its
 * name there.
 */
package life.komin.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

private class SceneItemContent(private val items: List<String>, private val iconState: MutableState<String>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable override fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items, or this throws.
        val s = items[i]
        val selected = s == iconState.value
        // Each click stores s in iconState; cells read that state while composing, so the
        // highlight follows.
        Box(
            Modifier.size(48.dp).clip(RoundedCornerShape(14.dp))
                .background(if (selected) T.ink else T.card)
                .clickable(role = Role.RadioButton) { iconState.value = s },
            contentAlignment = Alignment.Center,
        ) {
            Icon(sceneIcon(s), null, Modifier.size(22.dp), tint = if (selected) T.onInk else T.fg)
        }
    }
}
