/*
 * Summary stats with nullable min, max and average, plus counts of low, high and measured minutes.
 */
package life.komin.app

data class VoltSummary(
    val min: Double?, val max: Double?, val avg: Double?,
    val minutesLow: Int, val minutesHigh: Int, val measuredMinutes: Int
)
