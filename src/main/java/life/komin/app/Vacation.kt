/*
 * Vacation settings; defaults are disabled, no device ids, until "23:30".
 */
package life.komin.app

data class Vacation(
    val enabled: Boolean = false,
    val deviceIds: List<String> = emptyList(),
    val until: String = "23:30"
)
