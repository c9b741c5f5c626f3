package life.komin.app

import java.util.LinkedHashSet

/**
 * Helpers over the home hierarchy (Room → Strip → Device).
 *
 * [HomeModel.of] keeps only linked strips in known rooms, one strip per MAC (compared
 * case-insensitively), and only devices on those strips with an outlet in 1..4, the first
 * device per outlet.
 */
data class HomeModel(
    val rooms: List<Room> = emptyList(),
    val strips: List<StripRef> = emptyList(),
    val devices: List<Device> = emptyList(),
) {
    fun room(id: String) = rooms.firstOrNull { it.id == id }
    fun strip(id: String) = strips.firstOrNull { it.id == id }
    fun device(id: String) = devices.firstOrNull { it.id == id }
    fun stripsIn(roomId: String) = strips.filter { it.roomId == roomId }
    fun devicesOn(stripId: String) = devices.filter { it.stripId == stripId }.sortedBy { it.outlet }
    fun devicesIn(roomId: String) = stripsIn(roomId).flatMap { devicesOn(it.id) }
    fun roomOf(device: Device): Room? = strip(device.stripId)?.let { room(it.roomId) }
    fun stripOfMac(mac: String) = strips.firstOrNull { it.mac.equals(mac, true) }

    /** Free outlet jacks (1..4) on a strip. */
    fun freeOutlets(stripId: String): List<Int> {
        val used = devicesOn(stripId).map { it.outlet }.toSet()
        // E.g. outlets 1 and 3 used gives [2, 4].
        return (1..4).filterNot { it in used }
    }

    /** True when every outlet jack on the strip is patched — the strip can't take another device. */
    fun isFull(stripId: String) = freeOutlets(stripId).isEmpty()

    /**
     * The first strip in list order with a free outlet wins. Null when the room has no strips or
     * all are full.
     */
    fun defaultStripForDevice(roomId: String): StripRef? =
        stripsIn(roomId).firstOrNull { !isFull(it.id) }

    companion object {
        fun of(rooms: List<Room>, strips: List<StripRef>, devices: List<Device>): HomeModel {
            val roomIds = rooms.map { it.id }.toSet()
            val seen = LinkedHashSet<String>()
            val dedupStrips = strips.filter {
                // seen.add is checked last, so unlinked or orphaned strips never claim a MAC. The
                // first surviving strip per MAC wins.
                it.roomId in roomIds && it.linked && seen.add(it.mac.uppercase())
            }
            val stripIds = dedupStrips.map { it.id }.toSet()
            val seenOutlet = LinkedHashSet<String>()
            val dedupDevices = devices.filter {
                // Key is "stripId:outlet", so two strips may share an outlet number. Only the
                // first device on each strip/outlet pair is kept.
                it.stripId in stripIds && it.outlet in 1..4 && seenOutlet.add("${it.stripId}:${it.outlet}")
            }
            return HomeModel(rooms, dedupStrips, dedupDevices)
        }
    }
}
