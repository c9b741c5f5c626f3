/*
 * Turns a per-room content-type function into a lookup by index in items.
 */
package life.komin.app

internal class StripItemsContentType(
    private val contentType: (Room) -> Any?,
    private val items: List<Room>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
