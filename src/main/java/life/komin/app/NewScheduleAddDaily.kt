/*
 * Adds a daily schedule for a single id from the time and days states.
 */
package life.komin.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

suspend fun newScheduleAddDaily(id: String, time: MutableState<String>, days: MutableIntState, on: MutableIntState) {
    // The flag passed is true only when on holds 0.
    Store.addDaily(time.value, days.intValue, listOf(id), on.intValue == 0, null)
}
