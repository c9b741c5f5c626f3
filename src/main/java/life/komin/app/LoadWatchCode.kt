/*
 * Loads the stored watch code into Compose state, replacing any earlier value.
 */
package life.komin.app

import androidx.compose.runtime.MutableState

suspend fun loadWatchCode(code: MutableState<Store.WatchCode?>) {
    code.value = Store.watchCode()
}
