/*
 * Supplies the app's color and font tokens as getters rather than stored values, so each read
 * recomputes its answer from the current Palette flags and no token keeps an earlier mode. Every
 * color token pairs a light and a dark ARGB value, and the trailing comments group them into
 * surface, attention, reserved, ink, zone and topology sets. The two font families are the only
 * stored members, built once when T is first accessed.
 */
package life.komin.app

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

/**
 * Color tokens for the app. Each value resolves to its light or dark variant through
 * `pick(light, dark)`, following [Palette.dark]; [sans] follows [Palette.arabic].
 */
object T {
    /**
     * Decides on every call, so the same token can return different colors before and after
     * Palette.dark changes; for example, card gives FFFFFFFF in light mode and FF15314A in dark.
     */
    private fun pick(light: Color, dark: Color) = if (Palette.dark) dark else light

    // Surfaces
    val ground     get() = pick(Color(0xFFF4F7FA), Color(0xFF0E2233)) // Surfaces.ground
    val card       get() = pick(Color(0xFFFFFFFF), Color(0xFF15314A)) // Surfaces.card
    /**
     * The alpha byte is F7 in both modes, so toasts are drawn slightly translucent over what lies
     * beneath.
     */
    val toast      get() = pick(Color(0xF7FFFFFF), Color(0xF71D3E5C)) // Surfaces.toast
    val navBar     get() = pick(Color(0xFFFFFFFF), Color(0xFF122B42)) // Surfaces.navBar

    // Attention
    val accent     get() = pick(Color(0xFF5DB9F3), Color(0xFF5DB9F3)) // Attention.accent
    val accentInk  get() = pick(Color(0xFF1F6FAE), Color(0xFF8CCBF5)) // Attention.accentInk
    val accentTint get() = pick(Color(0xFFDDEFFC), Color(0xFF17405F)) // Attention.accentTint
    val onAccent   get() = pick(Color(0xFF0E2233), Color(0xFF0E2233)) // Attention.onAccent

    // Reserved
    val teal       get() = pick(Color(0xFF0E7C74), Color(0xFF4FD1C5)) // Reserved.teal
    val violet     get() = pick(Color(0xFF4A35C9), Color(0xFFA99BFF)) // Reserved.violet
    val danger     get() = pick(Color(0xFFC9302C), Color(0xFFFF7B6E)) // Reserved.danger
    val dangerTint get() = pick(Color(0xFFFDE7E6), Color(0xFF3A1C1A)) // Reserved.dangerTint
    val green      get() = pick(Color(0xFF0B7A44), Color(0xFF6BD49B)) // Reserved.green

    // Ink
    val fg         get() = pick(Color(0xFF0E2233), Color(0xFFEEF3F8)) // Ink.fg
    val dim        get() = pick(Color(0xFF536579), Color(0xFF9FB3C6)) // Ink.dim
    val muted      get() = pick(Color(0xFF64768A), Color(0xFF8A9FB3)) // Ink.muted
    val glass      get() = pick(Color(0xFFFFFFFF), Color(0xFF15314A)) // Ink.glass
    val glassStrong get() = pick(Color(0xFFF0F4F8), Color(0xFF1A3852)) // Ink.glassStrong
    val faint      get() = pick(Color(0xFFE9EFF4), Color(0xFF1B3954)) // Ink.faint
    val track      get() = pick(Color(0xFFCBD6E0), Color(0xFF2C4A66)) // Ink.track
    val line       get() = pick(Color(0xFFDDE5EC), Color(0xFF24425E)) // Ink.line
    val line2      get() = pick(Color(0xFFBCC9D5), Color(0xFF3A5A77)) // Ink.line2
    /**
     * In dark mode ink switches to the accent blue while onInk turns dark navy, so the pair still
     * contrasts.
     */
    val ink        get() = pick(Color(0xFF0E2233), Color(0xFF5DB9F3)) // Ink.ink
    val onInk      get() = pick(Color(0xFFFFFFFF), Color(0xFF0E2233)) // Ink.onInk
    val spot       get() = pick(Color(0xFF0E2233), Color(0xFF1D3E5C)) // Ink.spot
    val onSpot     get() = pick(Color(0xFFFFFFFF), Color(0xFFEEF3F8)) // Ink.onSpot

    // Zone registers
    val coolTint   get() = pick(Color(0xFFDDEBFF), Color(0xFF16263F)) // Zone.coolTint
    val coolInk    get() = pick(Color(0xFF1F5FD1), Color(0xFF82AEFF)) // Zone.coolInk
    val screenTint get() = pick(Color(0xFFEAE5FF), Color(0xFF241F45)) // Zone.screenTint
    /**
     * screenInk repeats violet's pair and chargeInk repeats green's, but they are separate
     * literals, so editing one token leaves its twin unchanged.
     */
    val screenInk  get() = pick(Color(0xFF4A35C9), Color(0xFFA99BFF)) // Zone.screenInk

    // Topology registers
    val chargeTint get() = pick(Color(0xFFDDF5E8), Color(0xFF12301F)) // Topology.chargeTint
    val chargeInk  get() = pick(Color(0xFF0B7A44), Color(0xFF6BD49B)) // Topology.chargeInk
    val kitchenTint get() = pick(Color(0xFFFDE3EC), Color(0xFF3A1A26)) // Topology.kitchenTint
    val kitchenInk get() = pick(Color(0xFFA3224F), Color(0xFFF28DB1)) // Topology.kitchenInk

    /**
     * Because sans is a getter, it reads readex or geist only after T's initialization has
     * finished, even though those properties are declared below it.
     */
    val sans get() = if (Palette.arabic) readex else geist
    /**
     * Each family maps four weights to bundled font resources; text requested at any other weight
     * is matched by Compose to the nearest of these four.
     */
    private val readex = FontFamily(
        Font(R.font.readex_pro_regular, FontWeight.Normal),
        Font(R.font.readex_pro_medium, FontWeight.Medium),
        Font(R.font.readex_pro_semibold, FontWeight.SemiBold),
        Font(R.font.readex_pro_bold, FontWeight.Bold),
    )
    private val geist = FontFamily(
        Font(R.font.geist_regular, FontWeight.Normal),
        Font(R.font.geist_medium, FontWeight.Medium),
        Font(R.font.geist_semibold, FontWeight.SemiBold),
        Font(R.font.geist_bold, FontWeight.Bold),
    )
}
