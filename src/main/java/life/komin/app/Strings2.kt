/*
 * Builds the S2 catalogue in Arabic when the app language, or else the device's first locale, is
 * "ar".
 */
package life.komin.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration

@Composable
fun str2(): S2 {
    val configuration = LocalConfiguration.current
    val ar = Store.lang.ifEmpty { configuration.locales[0].language } == "ar"
    return S2(ar)
}
