/*
 * Pairs a string-to-string times map with a nullable next entry.
 */
package life.komin.app

data class PrayerDay(
    val times: Map<String, String>,
    val next: String?,
)
