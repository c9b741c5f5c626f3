package life.komin.app

/** One outlet of a live strip: its number (1..4), whether it is on, its draw and its cumulative counter. */
data class Outlet(val n: Int, val on: Boolean, val powerW: Double, val energyKwh: Double)
