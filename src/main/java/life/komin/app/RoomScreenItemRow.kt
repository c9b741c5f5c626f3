/*
 * Emits one lazy-list item per row of (strip, outlet number) pairs and draws each row as
 * equal-width cards. A cell shows the device on that strip's outlet, or else an outlet card. The
 * outlet card gets a strip title only when more than one strip exists.
 */
package life.komin.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal fun LazyListScope.roomScreenRows(
    items: List<List<Pair<StripRef, Int>>>,
    home: HomeModel,
    nav: Nav,
    say: (String) -> Unit,
    strips: List<StripRef>,
) {
    items(items) { row ->
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // В клетке — устройство на этом выходе, а если его нет, карточка самого выхода.
            row.forEach { (ref, n) ->
                val dev = home.devicesOn(ref.id).firstOrNull { it.outlet == n }
                if (dev != null) RoomDeviceCard(dev, Modifier.weight(1f), nav, say)
                else RoomOutletCard(ref, n, if (strips.size > 1) stripTitle(ref) else null, Modifier.weight(1f), nav, say)
            }
            // Одиночная клетка в ряду: вторую оставляем пустой.
            if (row.size == 1) Spacer(Modifier.weight(1f))
        }
    }
}
