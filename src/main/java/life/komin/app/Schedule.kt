package life.komin.app

/**
 * Only the sun and location fields have defaults, so callers may omit them.
 */
data class Schedule(
    val id: String,
    val type: String,
    val deviceIds: List<String>,
    val on: Boolean?,
    val sceneId: String?,
    val time: String?,
    val days: Int,
    val runAt: String?,
    val enabled: Boolean,
    val sun: String? = null,
    val offsetMin: Int = 0,
    val sunAt: String? = null,
    val lat: Double = 0.0,
    val lon: Double = 0.0,
)
