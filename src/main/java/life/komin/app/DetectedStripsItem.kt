/*
 * Draws the entry at an index as a chip showing that room's title.
 */
package life.komin.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class DetectedStripsItem(
  private val items: List<Any?>,
  private val s: Str,
  private val say: (String) -> Unit,
  private val strip: Detected,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    // The cast throws if the entry is not a Room.
    val room = items[index] as Room
    val title = room.title(s.ar)
    // The action is kept across recompositions until say, s, room or strip changes.
    val action = remember(say, s, room, strip) { StripAddedAction(say, s, room, strip) }
    Chip2(title, false, action)
  }
}
