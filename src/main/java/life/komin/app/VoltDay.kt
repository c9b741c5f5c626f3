/*
 * Pairs a date string with that day's summary.
 */
package life.komin.app

data class VoltDay(val date: String, val summary: VoltSummary)
