/*
 * Compose effect cleanup that calls shutdown on the held Speaker when disposed.
 */
package life.komin.app

import androidx.compose.runtime.DisposableEffectResult

class SpeakerDisposable(private val speaker: Speaker) : DisposableEffectResult {
    override fun dispose() {
        speaker.shutdown()
    }
}
