/*
 * Renders one TV from a lazy list as a card showing its name, its model and address, room chips
 * and an add button. Each call takes the item at the given index and keeps the chosen room id in
 * remembered state, which is passed to TvsRoomChips and read by the add action. The button runs
 * Store.addTv inside Store.act, with say and the added-message text.
 */
package life.komin.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object TvsScreenItemContent {
    class Impl(
        private val items: List<TvItem>,
        private val rooms: List<Room>,
        private val s: Str,
        private val say: (String) -> Unit,
    ) {
        @Composable
        operator fun invoke(scope: LazyItemScope, index: Int) {
            // The index must lie within items, or this lookup throws.
            val tv = items[index]
            // Preselect the living room, else the first room, else none
            val roomState = remember {
                // Remember has no keys, so this default is picked once, and a later change to the
                // rooms list does not reset it.
                mutableStateOf(rooms.firstOrNull { it.type == RoomType.LIVING }?.id ?: rooms.firstOrNull()?.id)
            }
            // The delegate reads the state on each access, so the click handler gets the latest
            // chip choice.
            val room by roomState
            Card2 {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Tile(DevIc.tv, T.screenTint, T.screenInk)
                    Column(Modifier.weight(1f)) {
                        Txt(tv.name.removePrefix("[TV] "), 14.sp, FontWeight.SemiBold, maxLines = 1)
                        Txt(
                            listOfNotNull(tv.model.ifBlank { null }, tv.ip).joinToString(" · "),
                            12.sp,
                            color = T.dim,
                            maxLines = 1,
                        )
                    }
                }
                // With no rooms, no chips are shown and room stays null when the TV is added.
                if (rooms.isNotEmpty()) {
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        TvsRoomChips(rooms, s, roomState)
                    }
                }
                InkButton(s.addTv, {
                    Store.act(say, s.tvAdded) {
                        // The stripped name is cut to 60 characters, so a 75-character name sends
                        // only its first 60.
                        Store.addTv(tv.id, room, tv.name.removePrefix("[TV] ").take(60))
                    }
                }, height = 48.dp)
            }
        }
    }
}
