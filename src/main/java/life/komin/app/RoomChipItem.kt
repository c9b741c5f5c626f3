/*
 * Renders one room as a rounded, clickable chip in a lazy list, showing its title and how many
 * things are on there. The count adds devices that Store.isOn reports on to live strip outlets
 * that are on with no matching device. Tapping passes the room to roomChipClick with nav.
 */
package life.komin.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class RoomChipItem(
    private val items: List<Room>,
    private val home: HomeModel,
    private val rooms: List<Room>,
    private val nav: Nav,
    private val s: Str,
    private val s2: S2,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        // i must be a valid index into items, or this throws.
        val r = items[i]
        // Strips whose live state is null add zero outlets to the count below.
        val onDevices = home.devicesIn(r.id).count { Store.isOn(it) }
        // Outlets that are on but have no device assigned to them
        val onOutlets = home.stripsIn(r.id).sumOf { st ->
            Store.live(st)?.outlets?.count { ol -> ol.on && home.devicesOn(st.id).none { d -> d.outlet == ol.n } } ?: 0
        }
        // For example, two devices on plus one unmatched outlet on gives 3, which s2.roomOn turns
        // into the label.
        val n = onDevices + onOutlets
        // Only the room equal to the first element of rooms can be highlighted, and only when its
        // count is above zero, so an empty rooms list highlights nothing.
        val highlighted = r == rooms.firstOrNull() && n > 0
        val ar = s.ar
        Row(
            modifier = Modifier
                .height(44.dp)
                .clip(RoundedCornerShape(22.dp))
                .background(if (highlighted) T.ink else T.card)
                .clickable(role = Role.Button) { roomChipClick(nav, r) }
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The text colours follow highlighted, so they stay readable on the ink background.
            Txt(r.title(ar), 14.sp, FontWeight.Medium, if (highlighted) T.onInk else T.fg, maxLines = 1)
            Txt(s2.roomOn(n), 12.sp, color = if (highlighted) T.onInk.copy(alpha = 0.75f) else T.dim, maxLines = 1)
        }
    }
}
