/*
 * Draws the room at one lazy-list index as a chip; tapping it moves the strip into that room
 * through Store.act, which is also given the spoken message.
 */
package life.komin.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class StripItemContent(
    private val items: List<Room>,
    private val str: Str,
    private val say: (String) -> Unit,
    private val strip: StripRef
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val room = items[index]
        Chip2(room.title(str.ar), false) {
            // The message names the target room in the same language as the chip label.
            Store.act(say, str.movedTo(room.title(str.ar))) {
                Store.moveStrip(strip.id, room.id)
            }
        }
    }
}
