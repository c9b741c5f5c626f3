/*
 * Saves the state's current protection value under the strip's id.
 */
package life.komin.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue

internal suspend fun saveStripProtection(strip: StripRef, pState: MutableState<Protection>) {
    val p by pState
    Store.saveProtection(strip.id, p)
}
