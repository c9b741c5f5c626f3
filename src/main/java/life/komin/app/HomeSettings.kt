/*
 * Immutable home preferences: auto-away, arrival scene and restore, vacation, location and
 * presence, defaulting to false, null or Vacation().
 */
package life.komin.app

data class HomeSettings(
    val autoAway: Boolean = false,
    val arriveSceneId: String? = null,
    val arriveRestore: Boolean = false,
    val vacation: Vacation = Vacation(),
    val hasLocation: Boolean = false,
    val presence: String? = null,
)
