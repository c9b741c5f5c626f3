package life.komin.app

data class Room(
    val id: String,
    val type: RoomType,
    val name: String = "",   // custom name; blank falls back to the type's label
) {
    /**
     * A whitespace-only name also falls back to the type label.
     */
    fun title(ar: Boolean) = name.ifBlank { type.label(ar) }
}
