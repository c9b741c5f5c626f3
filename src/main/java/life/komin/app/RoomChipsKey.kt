/*
 * Adapts a per-item key function into one taking an index into items.
 */
package life.komin.app

internal class RoomChipsKey(
  private val key: (Any?) -> Any,
  private val items: List<Any?>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key.invoke(items[index])
}
