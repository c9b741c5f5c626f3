package life.komin.app

/** One power cut from the outage log: start and end (ISO), its length, and the strips that saw it. */
data class OutageItem(
    val start: String,
    val end: String,
    val minutes: Int,
    val startExact: Boolean,
    val stripNames: List<String>,
    val stripIds: List<String>,
)

/** The power cuts of a window (GET outages?days=): counts, minutes and the cuts themselves. */
data class Outages(
    val count: Int,
    val totalMinutes: Int,
    val longestMinutes: Int,
    val list: List<OutageItem>,
)
