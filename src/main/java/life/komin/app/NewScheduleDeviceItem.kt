/*
 * Draws one device chip in a lazy list, selected when its id equals deviceState; tapping stores
 * that id there.
 */
package life.komin.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * One row in the new-schedule target chip list.
 */
class NewScheduleDeviceItem(
    private val items: List<Device>,
    private val deviceState: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val d = items[i]
        // remember(d) keeps the same click lambda until the row's device changes.
        Chip2(deviceChipName(d), d.id == deviceState.value, remember(d) {
            { deviceState.value = d.id }
        })
    }
}
