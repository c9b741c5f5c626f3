package life.komin.app

/** A logical strip: its own id, its room, and - once linked - its hardware's MAC. */
data class StripRef(
    val id: String,
    val roomId: String,
    val mac: String = "",
    val name: String = "",
) {
    val linked: Boolean get() = mac.isNotBlank()
}
