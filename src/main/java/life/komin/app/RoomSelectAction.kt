/*
 * Builds a click handler that writes the room's id into roomState.
 */
package life.komin.app

import androidx.compose.runtime.MutableState

internal fun roomSelectAction(rm: Room, roomState: MutableState<String?>): () -> Unit = {
    roomState.value = rm.id
}
