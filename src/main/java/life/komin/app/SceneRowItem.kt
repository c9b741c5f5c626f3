/*
 * Renders one lazy-list row of up to two scene cards, taking the row from items at the given
 * index. Each card gets a tint pair chosen by the scene's position in scenes and a dark border
 * when its id matches sel. A tap goes to selectScene with selId, and a long press goes to
 * openSceneEdit. A null entry draws the new-scene tile.
 */
package life.komin.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** One lazy-list item — a row of scene cards; a lone card gets a spacer in place of its partner. */
private class SceneRowItem(
    private val items: List<List<Scene?>>, private val scenes: List<Scene?>,
    private val sel: Scene?, private val nav: Nav,
    private val selId: MutableState<String?>, private val s: Str,
    private val edits: SnapshotStateMap<String, Map<String, Any?>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, since indexing outside it throws.
        val pair = items[index]
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            for (scene in pair) {
                // indexOf gives -1 for a scene absent from scenes, and the clamp turns that into 0
                // so the modulo below stays non-negative.
                val idx = scenes.indexOf(scene).coerceAtLeast(0)
                // For example, position 7 with five tints picks tint 2, so the colours cycle
                // through the list.
                val (tOn, tOff) = SCENE_TINTS[idx % SCENE_TINTS.size]
                // A null tile is never selected, even when sel is also null.
                val selected = scene != null && scene.id == sel?.id
                // Equal weights split the row width evenly. An unselected card draws its border in
                // the card colour, so the border blends in.
                Column(
                    modifier = Modifier.weight(1f)
                        .clip(RoundedCornerShape(22.dp)).background(T.card)
                        .border(2.dp, if (selected) T.ink else T.card, RoundedCornerShape(22.dp))
                        .combinedClickable(role = Role.RadioButton, onLongClick = { openSceneEdit(nav, scene) }, onClick = { selectScene(scene, nav, selId) })
                        .padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    if (scene == null) Tile(Ic.plus, T.ground, T.dim, 44.dp, 22.dp, 14.dp)
                    else Tile(sceneIcon(scene.icon), tOn, tOff, 44.dp, 22.dp, 14.dp)
                    // If sceneTitle yields null, the title falls back to the new-scene label.
                    Txt(
                        if (scene == null) s.newScene else s.sceneTitle(scene.key, scene.name) ?: s.newScene,
                        15.sp, FontWeight.SemiBold, maxLines = 1,
                    )
                    // A null scene is the "New scene" tile; it shows the muted hint instead of a count.
                    Txt(scene?.let { sceneCount(it, edits[it.id]) } ?: s.yourOwn, 12.sp, color = T.dim, maxLines = 1)
                }
            }
            // The lone card and the spacer weigh 1 each, so the card keeps half the width.
            if (pair.size == 1) Spacer(Modifier.weight(1f))
        }
    }
}
