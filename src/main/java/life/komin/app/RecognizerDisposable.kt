/*
 * Compose effect cleanup that destroys the held speech recognizer, or does nothing when it is
 * null.
 */
package life.komin.app

import android.speech.SpeechRecognizer
import androidx.compose.runtime.DisposableEffectResult

class RecognizerDisposable(private val recognizer: SpeechRecognizer?) : DisposableEffectResult {
    override fun dispose() {
        recognizer?.destroy()
    }
}
