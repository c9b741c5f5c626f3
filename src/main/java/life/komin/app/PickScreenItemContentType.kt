/*
 * Turns a per-item content-type function into an index lookup over the fixed list; an out-of-range
 * index throws.
 */
package life.komin.app

class PickScreenItemContentType<T>(val contentType: (T) -> Any?, val items: List<T>) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
