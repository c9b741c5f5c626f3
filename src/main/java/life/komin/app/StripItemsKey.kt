/*
 * Turns a per-room key function into a lookup by index in items.
 */
package life.komin.app

internal class StripItemsKey(
    private val key: (Room) -> Any,
    private val items: List<Room>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
