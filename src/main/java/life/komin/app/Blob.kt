/*
 * Holds a circle's position, radius, colour and opacity as one value.
 */
package life.komin.app

import androidx.compose.ui.graphics.Color

data class Blob(val x: Float, val y: Float, val r: Float, val color: Color, val alpha: Float)
