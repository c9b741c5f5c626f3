/*
 * Adds a schedule through Store.addSunDaily for a single id, using the anchor, offset and days
 * states.
 */
package life.komin.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

suspend fun newScheduleAddSunDaily(id: String, anchor: MutableState<String>, offset: MutableIntState, days: MutableIntState, on: MutableIntState) {
    // The flag passed is true only when on holds 0.
    Store.addSunDaily(anchor.value, offset.intValue, days.intValue, listOf(id), on.intValue == 0, null)
}
