/*
 * Click action that stores its DeviceType as the selection and then sets the other flag to false,
 * so both Compose states change together.
 */
package life.komin.app

import androidx.compose.runtime.MutableState

private class PickTypeAction(
    val type: DeviceType,
    val selected: MutableState<DeviceType>,
    val other: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        selected.value = type
        other.value = false
    }
}
