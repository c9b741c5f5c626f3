/*
 * Builds the app's line icons as properties of one object, Ic, each made by passing a name, one or
 * more SVG path-data strings and, for some entries, a stroke width or rtl flag to the icon helper.
 * Most entries are plain values fixed when the object is built. The exceptions are back and
 * forward, which choose between two of those values by layout direction every time they are read
 * during composition.
 */
package life.komin.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

/**
 * As a Kotlin object, Ic runs every icon call below once, in declaration order, the first time any
 * member is accessed; later reads return the same values.
 */
object Ic {

    val home = icon("home", arrayOf("M4 11l8-6 8 6v8a1 1 0 0 1-1 1h-4v-6H9v6H5a1 1 0 0 1-1-1z"))
    val Grid = icon(
        "grid", arrayOf(
            "M6 4h3a2 2 0 0 1 2 2v3a2 2 0 0 1-2 2H6a2 2 0 0 1-2-2V6a2 2 0 0 1 2-2z",
            "M15 4h3a2 2 0 0 1 2 2v3a2 2 0 0 1-2 2h-3a2 2 0 0 1-2-2V6a2 2 0 0 1 2-2z",
            "M6 13h3a2 2 0 0 1 2 2v3a2 2 0 0 1-2 2H6a2 2 0 0 1-2-2v-3a2 2 0 0 1 2-2z",
            "M15 13h3a2 2 0 0 1 2 2v3a2 2 0 0 1-2 2h-3a2 2 0 0 1-2-2v-3a2 2 0 0 1 2-2z",
        )
    )
    val Bolt = icon("bolt", arrayOf("M13 3L5 13.5h6L10 21l8-10.5h-6z"))
    val gear = icon(
        "gear", arrayOf(
            "M12 9a3 3 0 1 0 0 6a3 3 0 1 0 0-6z",
            "M12 2.5v3M12 18.5v3M2.5 12h3M18.5 12h3M5.3 5.3l2.1 2.1M16.6 16.6l2.1 2.1M5.3 18.7l2.1-2.1M16.6 7.4l2.1-2.1",
        )
    )
    /**
     * Globe passes width = 1.7f and is the only entry below 2f. Other entries either pass between
     * 2f and 2.4f or take icon's default width.
     */
    val Globe = icon(
        "globe", arrayOf(
            "M12 3a9 9 0 1 0 0 18a9 9 0 1 0 0-18z",
            "M3 12h18M12 3c2.5 2.6 3.8 5.6 3.8 9s-1.3 6.4-3.8 9M12 3C9.5 5.6 8.2 8.6 8.2 12s1.3 6.4 3.8 9",
        ), width = 1.7f
    )
    val mic = icon(
        "mic", arrayOf(
            "M12 3a3 3 0 0 1 3 3v5a3 3 0 0 1-6 0V6a3 3 0 0 1 3-3z",
            "M5.5 11a6.5 6.5 0 0 0 13 0M12 17.5V21",
        ), width = 2f
    )
    val Speaker = icon(
        "speaker", arrayOf(
            "M4 9.5h3.5L12 5.5v13l-4.5-4H4z",
            "M15.5 9a4 4 0 0 1 0 6M18.2 6.5a7.5 7.5 0 0 1 0 11",
        ), width = 2f
    )
    /**
     * SpeakerOff reuses Speaker's first path string verbatim and replaces only the second path, so
     * a change to the speaker body must be made in both.
     */
    val SpeakerOff = icon(
        "speaker_off", arrayOf(
            "M4 9.5h3.5L12 5.5v13l-4.5-4H4z",
            "M16 9.5l5 5M21 9.5l-5 5",
        ), width = 2f
    )
    val Power = icon("power", arrayOf("M12 3v8", "M6.4 7.2a7.5 7.5 0 1 0 11.2 0"))
    val Moon = icon("moon", arrayOf("M20 14.5A8 8 0 1 1 9.5 4a6.5 6.5 0 0 0 10.5 10.5z"))
    /**
     * Away repeats the home path string exactly and adds a second path drawn corner to corner
     * across it, so editing home's outline does not update Away.
     */
    val Away = icon("away", arrayOf("M4 11l8-6 8 6v8a1 1 0 0 1-1 1h-4v-6H9v6H5a1 1 0 0 1-1-1z", "M3 21L21 3"))

    val Left = icon("left", arrayOf("M15 5l-7 7 7 7"), width = 2f)
    val Right = icon("right", arrayOf("M9 5l7 7-7 7"), width = 2f)

    // Back and Forward swap chevrons under a right-to-left layout.
    val back @Composable get() = if (LocalLayoutDirection.current == LayoutDirection.Rtl) Right else Left
    /**
     * Both getters read a CompositionLocal, so they can only be called from composable code, and
     * each read resolves the direction again rather than caching one icon. Left and Right stay
     * fixed.
     */
    val forward @Composable get() = if (LocalLayoutDirection.current == LayoutDirection.Rtl) Left else Right
    val Close = icon("close", arrayOf("M6 6l12 12M18 6L6 18"), width = 2.2f)
    val plus = icon("plus", arrayOf("M12 5v14M5 12h14"), width = 2.2f)
    val Minus = icon("minus", arrayOf("M5 12h14"), width = 2.2f)
    val timer = icon("timer", arrayOf("M12 5a8 8 0 1 0 0 16a8 8 0 1 0 0-16z", "M12 9v4l2.5 2M9 2.5h6"))
    val Edit = icon("edit", arrayOf("M4 20h4L19 9l-4-4L4 16z"))
    val Warning = icon("warning", arrayOf("M12 3l9.5 17h-19z", "M12 10v4M12 17h.01"), width = 2f)
    val trend = icon("trend", arrayOf("M4 17l6-6 4 4 6-7", "M15 8h5v5"), width = 2f)
    val Check = icon("check", arrayOf("M5 12.5l4.5 4.5L19 7.5"), width = 2.4f)
    val Bell = icon("bell", arrayOf("M6 16V11a6 6 0 0 1 12 0v5l1.5 2h-15z", "M10 20.5a2 2 0 0 0 4 0"))

    val Link = icon(
        "link", arrayOf(
            "M10 14a4 4 0 0 0 5.7 0l3-3a4 4 0 0 0-5.7-5.7l-1 1",
            "M14 10a4 4 0 0 0-5.7 0l-3 3a4 4 0 0 0 5.7 5.7l1-1",
        )
    )

    val Sun = icon(
        "sun", arrayOf(
            "M12 8a4 4 0 1 0 0 8a4 4 0 1 0 0-8z",
            "M12 2.5v2M12 19.5v2M2.5 12h2M19.5 12h2M5.3 5.3l1.4 1.4M17.3 17.3l1.4 1.4M5.3 18.7l1.4-1.4M17.3 6.7l1.4-1.4",
        )
    )
    val Movie = icon("movie", arrayOf("M4 6h16v12H4z", "M4 10h16M8 6l2 4M13 6l2 4"))
    val Spark = icon("spark", arrayOf("M12 3l1.8 5.2L19 10l-5.2 1.8L12 17l-1.8-5.2L5 10l5.2-1.8z"))

    val Thermo = icon("thermo", arrayOf("M10 4a2 2 0 0 1 4 0v9.5a4 4 0 1 1-4 0z", "M12 10v5"))
    val Shield = icon("shield", arrayOf("M12 3l7 3v5c0 4.5-3 8.4-7 10-4-1.6-7-5.5-7-10V6z", "M9 12l2 2 4-4"))
    val Calendar = icon("calendar", arrayOf("M5 5h14v15H5z", "M5 9h14M9 3v4M15 3v4"))
    val trash = icon("trash", arrayOf("M4 7h16M10 11v6M14 11v6M6 7l1 13h10l1-13M9 7V4h6v3"))
    val Lock = icon("lock", arrayOf("M5 10.5h14v10H5z", "M8.5 10.5V8a3.5 3.5 0 0 1 7 0v2.5", "M12 14.5v2"))
    val Restart = icon("restart", arrayOf("M20 12a8 8 0 1 1-2.4-5.7", "M20 4v4.5h-4.5"), width = 2f)
    val Bulb = icon("bulb", arrayOf("M9.5 18h5M10.5 21h3", "M12 3a6 6 0 0 0-3.5 10.9V16h7v-2.1A6 6 0 0 0 12 3z"))
    val Plug = icon("plug", arrayOf("M9 3v5M15 3v5", "M6 8h12v3a6 6 0 0 1-12 0z", "M12 17v4"))
    val wifi = icon(
        "wifi", arrayOf(
            "M5 12.5a10 10 0 0 1 14 0",
            "M8 15.5a5.5 5.5 0 0 1 8 0",
            "M12 19h.01",
        ), width = 2f
    )
    val Phone = icon("phone", arrayOf("M8 2.5h8a2 2 0 0 1 2 2v15a2 2 0 0 1-2 2H8a2 2 0 0 1-2-2v-15a2 2 0 0 1 2-2z", "M11 18.5h2"))
    val Key = icon("key", arrayOf("M14.5 4a5.5 5.5 0 1 0 0 11a5.5 5.5 0 1 0 0-11z", "M10.6 13.4L3 21M6 18l2.5 2.5"))
    val Download = icon("download", arrayOf("M12 4v11M7 10.5l5 5 5-5M5 20h14"))
    val Doc = icon("doc", arrayOf("M7 3h7l5 5v13H7z", "M14 3v5h5M10 13h6M10 17h6"))
    val Server = icon("server", arrayOf("M4 4h16v6H4z", "M4 14h16v6H4z", "M8 7h.01M8 17h.01"), width = 2f)
    val Send = icon("send", arrayOf("M21 3L10 14", "M21 3l-7 18-4-7-7-4z"))
    val Up = icon("up", arrayOf("M6 15l6-6 6 6"), width = 2.2f)
    val Down = icon("down", arrayOf("M6 9l6 6 6-6"), width = 2.2f)

    /**
     * Undo is the only entry that passes rtl = true; all others use icon's default for that
     * parameter. Unlike back and forward, which swap whole icons, this keeps a single value and
     * leaves any direction handling to icon.
     */
    val Undo = icon("undo", arrayOf("M9 14L4 9l5-5", "M4 9h10a6 6 0 0 1 0 12h-3"), rtl = true)
    val Source = icon("source", arrayOf("M4 5h16v11H4z", "M9 20h6M12 16v4"))
    val Mute = icon("mute", arrayOf("M4 9h4l5-4v14l-5-4H4z", "M17 9l4 6M21 9l-4 6"))

    val Tv = icon("tv", arrayOf("M3 5h18v12H3z", "M8 21h8M12 17v4"))
    val Watch = icon("watch", arrayOf("M8 6h8v12H8z", "M9 6l1-3h4l1 3M9 18l1 3h4l1-3"))

    // People
    val Person = icon("person", arrayOf("M12 11a4 4 0 1 0 0-.01", "M4.5 20.5a7.5 7.5 0 0 1 15 0"))
    /**
     * Each head path ends its arc 0.01 units from where it started because SVG omits an arc whose
     * end point equals its start point. With the small offset the two half-arcs draw an almost
     * closed circle. The same offset appears in Person above.
     */
    val family = icon(
        "family", arrayOf(
            "M9 11a3.5 3.5 0 1 0 0-.01",
            "M2.5 20a6.5 6.5 0 0 1 13 0",
            "M17 11a3 3 0 1 0 0-.01",
            "M21.5 20a5 5 0 0 0-5-5",
        )
    )
}
