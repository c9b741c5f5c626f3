package life.komin.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.Locale

/** The flags that [T] and [V2] read on every access: dark mode, and Arabic (which picks [T.sans]). */
object Palette {
    var dark by mutableStateOf(false)
    /** Follows the app's language, as [str] does. */
    val arabic get() = Locale.getDefault().language == "ar"
}
