/*
 * Immutable record pairing current and usual readings for one device, with per-day values that may
 * be null.
 */
package life.komin.app

import kotlin.Pair

/**
 * Data class equality and copy cover all twelve fields, including the days list.
 */
data class Appliance(
    val deviceId: String,
    val name: String,
    val type: DeviceType,
    val room: String?,
    val status: String,
    val reason: String?,
    val dutyNow: Double?,
    val dutyUsual: Double?,
    val cyclesNow: Double?,
    val cyclesUsual: Double?,
    val learningDaysLeft: Int,
    val days: List<Pair<String, Double?>>
)
