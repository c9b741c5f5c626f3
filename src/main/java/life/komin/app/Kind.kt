package life.komin.app

import androidx.compose.ui.graphics.Color

/**
 * A category of accessory with the tint and ink colours it is drawn with.
 */
enum class Kind(val tint: Color, val ink: Color) {
    COOL(T.coolTint, T.coolInk),
    KITCHEN(T.kitchenTint, T.kitchenInk),
    SCREEN(T.screenTint, T.screenInk),
    CHARGE(T.chargeTint, T.chargeInk),
    /**
     * PLAIN reuses the general ground and dim colours rather than a dedicated tint and ink pair.
     */
    PLAIN(T.ground, T.dim),
}
