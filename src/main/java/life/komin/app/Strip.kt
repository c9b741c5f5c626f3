/*
 * Holds one power strip's state as immutable data: identity, connection and telemetry readings
 * (null when absent), protection settings and outlets, with strip-wide power and energy totals
 * derived from the outlets.
 */
package life.komin.app

/** A power strip with live telemetry and all outlets. */
data class Strip(
    val id: String,
    val mac: String,
    val name: String,
    val online: Boolean,
    val voltage: Double?,
    val currentA: Double?,
    val rssi: Int?,
    val tempC: Int?,
    val tripped: String?,
    val protection: Protection,
    val outlets: List<Outlet>,
    val model: String = "",
    val fw: String = "",
    val ip: String? = null,
    val bodyTempC: Int? = null,
    val hottestOutletC: Int? = null,
    val uptimeS: Long? = null,
    val onlineSince: String? = null,
    val lastSeen: String? = null,
    val moduleMac: String? = null,
    val childLock: Boolean = false,
    val powerOn: String = "last",    // power-on state
) {
    /**
     * Summed on every read, not cached; no outlets gives 0.0. Example: outlets at 12.5 W and 30.0
     * W give 42.5 W.
     */
    val powerW: Double get() = outlets.sumOf { it.powerW }
    /**
     * Adds each outlet's energy the same way, so the strip total always follows the current outlet
     * list.
     */
    val energyKwh: Double get() = outlets.sumOf { it.energyKwh }
}
