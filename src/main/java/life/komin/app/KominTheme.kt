/*
 * Builds the app's Material 3 expressive theme. KominTheme takes a dark flag, which defaults to
 * the system dark-mode setting, and hands it to kominScheme to choose a color scheme. It then
 * passes that scheme, expressive motion and the fixed KominShapes to MaterialExpressiveTheme,
 * which wraps the given content. The schemes and shapes are private top-level values, created once
 * and shared by every KominTheme call. The JvmName annotation makes Java callers reach these
 * top-level functions through a class named ThemeKt instead of the name derived from this file.
 */
@file:JvmName("ThemeKt")

package life.komin.app

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.MaterialExpressiveTheme
import androidx.compose.material3.MotionScheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Roles not passed here, such as scrim, surfaceBright and surfaceDim, keep lightColorScheme's
 * defaults. background and surfaceContainer share F1F2F4, and secondaryContainer, surfaceVariant
 * and surfaceContainerHigh share EEF0F3, so those roles render identically. inversePrimary is the
 * same blue as T.accent.
 */
private val LightScheme = lightColorScheme(
    primary = Color(0xFF0B5A8C), onPrimary = Color.White,
    primaryContainer = Color(0xFFE3F2FD), onPrimaryContainer = Color(0xFF0B3A5C),
    secondary = Color(0xFF4A525C), onSecondary = Color.White,
    secondaryContainer = Color(0xFFEEF0F3), onSecondaryContainer = Color(0xFF14171C),
    tertiary = Color(0xFF4A35C9), onTertiary = Color.White,
    tertiaryContainer = Color(0xFFEAE5FF), onTertiaryContainer = Color(0xFF1F1360),
    error = Color(0xFFC9302C), onError = Color.White,
    errorContainer = Color(0xFFFDE7E6), onErrorContainer = Color(0xFF5C0A07),
    background = Color(0xFFF1F2F4), onBackground = Color(0xFF14171C),
    surface = Color(0xFFFFFFFF), onSurface = Color(0xFF14171C),
    surfaceVariant = Color(0xFFEEF0F3), onSurfaceVariant = Color(0xFF5B6470),
    surfaceContainerLowest = Color(0xFFFFFFFF),
    surfaceContainerLow = Color(0xFFF6F7F9),
    surfaceContainer = Color(0xFFF1F2F4),
    surfaceContainerHigh = Color(0xFFEEF0F3),
    surfaceContainerHighest = Color(0xFFE2E4E8),
    outline = Color(0xFFC3C8CF), outlineVariant = Color(0xFFE2E4E8),
    inverseSurface = Color(0xFF14171C), inverseOnSurface = Color(0xFFF1F2F4),
    inversePrimary = Color(0xFF5DB9F3),
)

private val DarkScheme = darkColorScheme(
    primary = Color(0xFFFFB020), onPrimary = Color(0xFF412D00),
    primaryContainer = Color(0xFF5E4200), onPrimaryContainer = Color(0xFFFFDEA8),
    secondary = Color(0xFFD8C4A0), onSecondary = Color(0xFF3A2F15),
    secondaryContainer = Color(0xFF52452A), onSecondaryContainer = Color(0xFFF5E0BB),
    tertiary = Color(0xFFB4C8E9), onTertiary = Color(0xFF1E3148),
    tertiaryContainer = Color(0xFF354860), onTertiaryContainer = Color(0xFFD0E4FB),
    error = Color(0xFFFFB4AB), onError = Color(0xFF690005),
    errorContainer = Color(0xFF93000A), onErrorContainer = Color(0xFFFFDAD6),
    background = Color(0xFF0B1220), onBackground = Color(0xFFE2E6EE),
    surface = Color(0xFF0B1220), onSurface = Color(0xFFE2E6EE),
    surfaceVariant = Color(0xFF3A4250), onSurfaceVariant = Color(0xFFC3C8D2),
    surfaceContainerLowest = Color(0xFF070C16),
    surfaceContainerLow = Color(0xFF121A2A),
    surfaceContainer = Color(0xFF172030),
    surfaceContainerHigh = Color(0xFF212A3B),
    surfaceContainerHighest = Color(0xFF2B3546),
    outline = Color(0xFF8D929C), outlineVariant = Color(0xFF3A4250),
    inverseSurface = Color(0xFFE2E6EE), inverseOnSurface = Color(0xFF283040),
    inversePrimary = Color(0xFF7C5800),
)

/**
 * Corner radii grow in 6 dp steps, from extraSmall at 6 dp to extraLarge at 30 dp. The radii are
 * absolute, so a corner keeps the same size whatever the component's dimensions.
 */
private val KominShapes = Shapes(
    extraSmall = RoundedCornerShape(6.dp),
    small = RoundedCornerShape(12.dp),
    medium = RoundedCornerShape(18.dp),
    large = RoundedCornerShape(24.dp),
    extraLarge = RoundedCornerShape(30.dp),
)

// Always answers the light scheme; `dark` is currently ignored.
fun kominScheme(dark: Boolean): ColorScheme = LightScheme

/**
 * The opt-in is needed because MaterialExpressiveTheme and MotionScheme.expressive carry the
 * ExperimentalMaterial3ExpressiveApi marker; without it the compiler flags those calls.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun KominTheme(dark: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    MaterialExpressiveTheme(
        colorScheme = kominScheme(dark),
        motionScheme = MotionScheme.expressive(),
        shapes = KominShapes,
        content = content,
    )
}
