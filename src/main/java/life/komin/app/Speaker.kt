/*
 * Speaks answer text through Android text-to-speech in US English or Arabic, and stores whether
 * voice replies are on. The engine starts asynchronously. A say call made before its init callback
 * is kept in pending, only the latest one, and it is replayed when the callback fires. missing
 * reports whether the last language choice lacked voice data or support.
 */
package life.komin.app

import android.content.Context
import android.content.Intent
import android.speech.tts.TextToSpeech
import java.util.Locale

class Speaker(context: Context) {
    private val app = context.applicationContext
    private var pending: Pair<String, Boolean>? = null
    private var ready = false
    private val tts = TextToSpeech(app) { status ->
        ready = status == TextToSpeech.SUCCESS
        pending?.let { (text, ar) -> pending = null; say(text, ar) }
    }

    var missing = false
        private set

    fun say(text: String, ar: Boolean) {
        if (!ready) { pending = text to ar; return }
        var result = tts.setLanguage(
            if (ar) Locale.forLanguageTag("ar-EG") else Locale.US,
        )
        // Fall back to generic Arabic when ar-EG is not available.
        if (ar && result < TextToSpeech.LANG_AVAILABLE) {
            result = tts.setLanguage(Locale.forLanguageTag("ar"))
        }
        // When the language can't be used, nothing is spoken, and missing stays true until a later
        // say picks a usable language.
        missing = result == TextToSpeech.LANG_MISSING_DATA ||
            result == TextToSpeech.LANG_NOT_SUPPORTED
        if (missing) return
        // QUEUE_FLUSH cuts off any reply still being spoken, so only the newest is heard.
        tts.speak(spoken(text, ar), TextToSpeech.QUEUE_FLUSH, null, "komin-answer")
    }

    fun stop() { if (ready) tts.stop() }

    fun shutdown() { tts.stop(); tts.shutdown() }

    /**
     * Opens the voice engine's own "install voice data" screen.
     */
    fun installVoices(context: Context) {
        // A failure to start the activity, such as no app handling the intent, is ignored.
        runCatching {
            context.startActivity(
                Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
    }

    companion object {
        private const val PREF = "voice_speak"
        /**
         * Rewrites text for speech, so "12 kWh · Lamp\nOn" becomes "12 kilowatt hours, Lamp. On"
         * when ar is false.
         */
        fun spoken(text: String, ar: Boolean) =
            text.replace(" · ", if (ar) "، " else ", ")
                .replace("ك.و.س", "كيلو وات ساعة")
                .replace("kWh", "kilowatt hours")
                .replace("\n", ". ")

        /** Voice replies: on by default. */
        fun enabled(c: Context) =
            c.applicationContext.getSharedPreferences("komin", Context.MODE_PRIVATE)
                .getBoolean(PREF, true)
        fun setEnabled(c: Context, on: Boolean) {
            c.applicationContext.getSharedPreferences("komin", Context.MODE_PRIVATE)
                .edit().putBoolean(PREF, on).apply()
        }
    }
}
