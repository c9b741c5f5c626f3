package life.komin.app

/**
 * The family plan: the user's role, the owner's name, whether access is
 * allowed, the members and the number of invites.
 */
data class Family(
    val role: String,
    val ownerName: String,
    val allowed: Boolean,
    val members: List<Member>,
    val invites: Int,
)
