package life.komin.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import java.util.Locale

// ─── Localisation ───────────────────────────────────────────────
// String catalogue selected from the app's language setting, else the device locale (Arabic or not).

@Composable
fun str(): Str {
    val code = Store.lang.ifEmpty { LocalConfiguration.current.locales[0].language }
    return Str(code == "ar")
}

/**
 * Locale.US fixes comma grouping and dot decimals whatever the device locale, so Arabic screens
 * keep the same number format.
 */
fun fmt0(x: Double) = String.format(Locale.US, "%,.0f", x)   // 1,234
fun fmt1(x: Double) = String.format(Locale.US, "%,.1f", x)   // 12,345.7
/**
 * No grouping here: 1234.5 becomes "1234.50".
 */
fun fmt2(x: Double) = String.format(Locale.US, "%.2f", x)
