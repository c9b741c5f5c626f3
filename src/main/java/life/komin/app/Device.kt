/*
 * Holds one device on a strip outlet; title falls back to the type's label when name is blank.
 */
package life.komin.app

data class Device(
    val id: String,
    val stripId: String,
    val outlet: Int,
    val type: DeviceType,
    val name: String = "",
    val alwaysOn: Boolean = false,
    val restoreDelayS: Int = 0,
    val autoOff: AutoOff? = null,
    val autoOffDefault: AutoOff? = null,
) {
    fun title(ar: Boolean) = if (name.isBlank()) type.label(ar) else name
}
