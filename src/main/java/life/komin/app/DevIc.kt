/*
 * Defines the app's device and interface icons as ImageVector values, each from one SVG path
 * string in a 24-unit box. Every value goes through stroke, which wraps its path in a one-element
 * array for icon along with a name and stroke width. Kotlin builds all of them together the first
 * time DevIc is accessed.
 */
package life.komin.app

import androidx.compose.ui.graphics.vector.ImageVector

// Stroke icons for devices. Each icon is built from one or more SVG path strings.

object DevIc {
    val Fridge = stroke("fridge", "M6 2.5h12v19H6zM6 10h12M9 6v1.5M9 13.5v2")
    val Ac = stroke("ac", "M3 6h18v7H3zM6 17l-1 3M12 17v4M18 17l1 3M7 10h10")
    /**
     * Starts with a circle drawn as an arc ending .01 short of its start, because SVG drops an arc
     * whose endpoints coincide; four curves then sweep out as blades.
     */
    val Fan = stroke(
        "fan",
        "M12 12a3 3 0 1 0 0-.01M12 9c0-4 4-6 6-4M15 12c4 0 6 4 4 6M12 15c0 4-4 6-6 4M9 12c-4 0-6-4-4-6",
    )
    val Heater = stroke("heater", "M5 4h14v12H5zM8 20v-4M16 20v-4M8 8c1 1 1 3 0 4M12 8c1 1 1 3 0 4M16 8c1 1 1 3 0 4")
    val Kettle = stroke("kettle", "M7 9h10l-1 11H8zM9 9l1-4h4l1 4M17 11h2a2 2 0 0 1 0 4h-2")
    val Micro = stroke("micro", "M3 6h18v12H3zM15 6v12M6 9h6v6H6z")
    /**
     * The door is a 3.5-radius circle around (12,14), closed with the same .01-offset arc as Fan.
     */
    val Wash = stroke("wash", "M4 3h16v18H4zM4 7h16M12 14a3.5 3.5 0 1 0 0-.01")
    val tv = stroke("tv", "M3 6h18v11H3zM8 21h8M12 17v4")
    /**
     * Segments such as h.01 are near-zero length and mark indicator dots, not lines.
     */
    val Router = stroke("router", "M4 14h16v5H4zM8 14l-2-6M16 14l2-6M8 17h.01M12 17h.01")
    val Phone = stroke("phone", "M8 2.5h8v19H8zM11 18h2")
    val Laptop = stroke("laptop", "M5 5h14v10H5zM3 19h18")
    val Lamp = stroke("lamp", "M9 18h6M10 21h4M12 3a6 6 0 0 1 3 11v2H9v-2a6 6 0 0 1 3-11z")
    val WaterHeater = stroke("water_heater", "M6 3h12v15H6zM9 21v-3M15 21v-3M12 7v6")
    val Cup = stroke("cup", "M5 8h11v6a5 5 0 0 1-10 0zM16 10h2a2 2 0 0 1 0 4h-2M8 3v2M11 3v2")
    val Pc = stroke("pc", "M4 4h16v11H4zM9 20h6M12 15v5")
    val Console = stroke("console", "M6 9h12a4 4 0 0 1 0 8c-1.5 0-2.5-1-3-2H9c-.5 1-1.5 2-3 2a4 4 0 0 1 0-8zM8 12v2M7 13h2M15 12.5h.01M17 13.5h.01")
    val Plug = stroke("plug", "M9 3v5M15 3v5M6 8h12v3a6 6 0 0 1-12 0zM12 17v4")
    val Empty = stroke("empty", "M12 7v10M7 12h10")
    // Lightning bolt; the "cut_off" variant adds a diagonal slash
    val bolt = stroke("cut", "M13 3 6 13h5l-1 8 7-10h-5l1-8z", 2f)
    /**
     * Repeats bolt's path, then adds a line from (3,3) to (21,21) across the whole box, so both
     * bolt paths must be edited together.
     */
    val CutOff = stroke("cut_off", "M13 3 6 13h5l-1 8 7-10h-5l1-8zM3 3l18 18", 2f)
    val pulse = stroke("pulse", "M3 12h4l3-7 4 14 3-7h4")
    /**
     * The ring is two 8.5-radius half arcs, from (12,3.5) to (12,20.5) and back, so no arc has
     * equal endpoints; the hands run to the centre, then to (15,14).
     */
    val clock = stroke("clock", "M12 3.5a8.5 8.5 0 1 0 0 17a8.5 8.5 0 1 0 0-17zM12 7.5V12l3 2")
    /**
     * Width 2.2 is the heaviest here, above the 2 used by bolt, CutOff, Search and Chevron.
     */
    val check = stroke("check", "M4 12.5l5 5L20 6.5", 2.2f)
    val heart = stroke("heart", "M12 20s-7-4.5-7-10a4 4 0 0 1 7-2.6A4 4 0 0 1 19 10c0 5.5-7 10-7 10z")
    val Lock = stroke("lock", "M5 10.5h14v10H5zM8 10.5V7.5a4 4 0 0 1 8 0v3")
    val Pin = stroke("pin", "M12 21s-7-6.5-7-12a7 7 0 0 1 14 0c0 5.5-7 12-7 12zM12 9h.01")
    val monitor = stroke("monitor", "M3 5h18v11H3zM8 20h8M12 16v4")
    val strip = stroke("strip", "M3 8h18v8H3zM7 12h.01M11 12h.01M15 12h.01")
    val Widgets = stroke("widgets", "M4 4h7v7H4zM13 4h7v7h-7zM4 13h7v7H4zM13 13h7v7h-7z")
    val Exit = stroke("exit", "M15 4h4v16h-4M10 8l-4 4 4 4M6 12h10")
    val Plane = stroke("plane", "M2 16l20-6-2-3-7 2-5-5-2 1 3 6-5 1-2-2-1 1z")
    val House = stroke("house", "M3 11l9-7 9 7M5 10v10h14V10M10 20v-5h4v5")
    val Moon = stroke("moon", "M20 14.5A8 8 0 0 1 9.5 4a8 8 0 1 0 10.5 10.5z")
    val warn = stroke("warn", "M12 3v10M12 17h.01M4 21h16L12 3z")
    val download = stroke("download", "M12 4v11M7 10.5l5 5 5-5M5 20h14")
    val Search = stroke("search", "M11 4.5a6.5 6.5 0 1 0 0 13a6.5 6.5 0 1 0 0-13zM20 20l-4-4", 2f)
    val Chevron = stroke("chevron", "M15 6l-6 6 6 6", 2f)
}

/** One SVG path string as a stroked 24-unit icon, built like [Ic]'s icons. */
private fun stroke(name: String, path: String, width: Float = 1.9f): ImageVector = icon(name, arrayOf(path), width)
