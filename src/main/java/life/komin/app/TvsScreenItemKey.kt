/*
 * Adapts a per-item key function to an index lookup over items.
 */
package life.komin.app

internal object TvsScreenItemKey {
    class Impl(private val key: (TvItem) -> String, private val items: List<TvItem>) : (Int) -> Any {
        override fun invoke(index: Int): Any = key(items[index])
    }
}
