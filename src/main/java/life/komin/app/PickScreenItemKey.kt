/*
 * Turns a per-item key function into an index lookup over the fixed list; an out-of-range index
 * throws.
 */
package life.komin.app

class PickScreenItemKey<T>(val key: (T) -> Any, val items: List<T>) : (Int) -> Any {
    override fun invoke(i: Int) = key(items[i])
}
