/*
 * Draws one 36dp chip per room; tapping a chip stores its id, which makes that chip the one passed
 * on.
 */
package life.komin.app

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

@Composable
internal fun FlowRowScope.TvsRoomChips(rooms: List<Room>, str: Str, roomState: MutableState<String?>) {
    for (rm in rooms) {
        val label = rm.title(str.ar); val on = rm.id == roomState.value
        // Keyed on rm, so the handler is recreated only when the room changes.
        val roomClick = remember(rm) { roomSelectAction(rm, roomState) }
        Chip2(label, on, roomClick, 36.dp)
    }
}
