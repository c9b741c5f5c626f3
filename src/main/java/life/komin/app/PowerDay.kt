/*
 * Groups one date's low, high, summary, buckets, week and outage lists.
 */
package life.komin.app

data class PowerDay(
    val date: String,
    val low: Int,
    val high: Int,
    val summary: VoltSummary,
    val buckets: List<VoltBucket>,
    val week: List<VoltDay>,
    val outages: List<OutageItem>,
)
