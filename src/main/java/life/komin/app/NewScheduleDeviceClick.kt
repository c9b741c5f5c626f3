/*
 * Builds a click handler; selected changes to the device id only when the handler runs.
 */
package life.komin.app

import androidx.compose.runtime.MutableState

fun newScheduleDeviceClick(d: Device, selected: MutableState<String?>): () -> Unit = {
    selected.value = d.id
}
