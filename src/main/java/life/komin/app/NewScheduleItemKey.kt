/*
 * Wraps a per-item key function so callers can look up an item's key by its index in items.
 */
package life.komin.app

class NewScheduleItemKey(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
): Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
