package life.komin.app

/**
 * Every field is a plain string except autoRenew, and expiresAt may be null.
 */
data class CurrentPlan(
    val plan: String,
    val period: String,
    val source: String,
    val status: String,
    val expiresAt: String?,
    // Whether the plan renews by itself.
    val autoRenew: Boolean
)
