package life.komin.app

/** An invite code with the role it grants and when it expires. */
data class Invite(
    val code: String,
    val role: String,
    val expiresAt: String,
)
