package life.komin.app

/** Auto-off rule: a power threshold (belowW) and a duration in minutes. */
data class AutoOff(val belowW: Double, val minutes: Int)
