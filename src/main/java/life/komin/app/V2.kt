package life.komin.app

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

/** Values that vary with the theme resolve against [Palette] on each read instead of being constants.
 *  Each getter still *looks* like a `val`. */
object V2 {
    val sep: Color get() = Color(if (Palette.dark) 0xFF1F3D58 else 0xFFE8EEF3)
    val body: Color get() = Color(if (Palette.dark) 0xFFB9C8D6 else 0xFF41536A)
    val hint: Color get() = Color(if (Palette.dark) 0xFF7891A8 else 0xFF8496A8)
    val field: Color get() = Color(if (Palette.dark) 0xFF2C4A66 else 0xFFCBD6E0)

    // semantic status surfaces, per theme
    val ok: Color get() = Color(if (Palette.dark) 0xFF2FCB74 else 0xFF12A150)
    val okTint: Color get() = Color(if (Palette.dark) 0xFF12301F else 0xFFE3F4EA)
    val okInk: Color get() = Color(if (Palette.dark) 0xFF6BD49B else 0xFF0B5C31)
    val cutTint: Color get() = Color(if (Palette.dark) 0xFF3A1C1A else 0xFFFFE4E1)
    val cutInk: Color get() = Color(if (Palette.dark) 0xFFFF8A7A else 0xFFC2281F)
    val barSoft: Color get() = Color(if (Palette.dark) 0xFF1F4560 else 0xFFC9E5F8)
    val red: Color get() = Color(if (Palette.dark) 0xFFFF6B66 else 0xFFE5484D)
    val lockTint: Color get() = Color(if (Palette.dark) 0xFF241F45 else 0xFFE8E5FF)

    /** Geist Mono, loaded from res/font/. */
    val Mono = FontFamily(
        Font(R.font.geist_mono_medium, FontWeight.Medium),
        Font(R.font.geist_mono_semibold, FontWeight.SemiBold)
    )
}
