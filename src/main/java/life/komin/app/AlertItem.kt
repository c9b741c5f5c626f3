/*
 * Holds one alert tied to a strip, with an optional outlet and reading value.
 */
package life.komin.app

public data class AlertItem(
    val id: String,
    val stripId: String,
    val kind: String,
    val outlet: Int?,
    val value: Double?,
    val cut: Boolean,
    val read: Boolean,
    val at: String,
    val gatewayId: String = "",
    val pushed: Boolean = false,
)
