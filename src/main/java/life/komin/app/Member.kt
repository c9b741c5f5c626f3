package life.komin.app

/** One person in the family (GET family's members[]): id, name, contact, role, and a kid's devices. */
data class Member(
    val id: String,
    val name: String,
    val contact: String,
    val role: String,
    val deviceIds: List<String>,
)
