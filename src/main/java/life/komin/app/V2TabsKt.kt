package life.komin.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Small helpers that read values out of the Compose state holders used by the power screen.
private fun powerScreenIntValue(state: MutableIntState): Int {
    // Reads intValue rather than value, so the Int comes back unboxed.
    return state.intValue
}
/**
 * Each helper returns the holder's current value without caching or copying it.
 */
private fun powerScreenPowerDay(state: MutableState<PowerDay>): PowerDay {
    return state.value
}
private fun powerScreenVoltDays(state: MutableState<List<VoltDay>>): List<VoltDay> {
    return state.value
}
private fun powerScreenError(state: MutableState<CloudException>): CloudException {
    return state.value
}
private fun powerScreenOutages(state: MutableState<Outages>): Outages {
    return state.value
}
