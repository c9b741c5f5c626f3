/*
 * Emits one lazy-list item per row of device types, drawing each row as equal-width pick cards.
 * Tapping a card selects its type and clears the other flag, and both changes go to the shared
 * states.
 */
package life.komin.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal fun LazyListScope.pickScreenRows(
    items: List<List<DeviceType>>,
    selState: MutableState<DeviceType?>,
    otherState: MutableState<Boolean>,
) {
    items(items) { row ->
        var sel by selState
        var other by otherState
        // Rows with fewer than three cards get trailing spacers, so a one-card row stays one-third
        // wide.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            row.forEach { t ->
                val selected = sel == t && !other
                // The click lambda is remembered per ordinal. A card shows as selected only while
                // the other flag is off.
                PickCard(
                    t, selected, Modifier.weight(1f),
                    remember(t.ordinal) { { sel = t; other = false } },
                )
            }
            // Неполный ряд добиваем пустыми клетками до трёх.
            repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
        }
    }
}
