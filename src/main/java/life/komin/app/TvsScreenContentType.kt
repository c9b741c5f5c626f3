/*
 * Adapts a per-item content-type function to an index lookup over items.
 */
package life.komin.app

internal object TvsScreenContentType {
    class Impl(private val contentType: (TvItem) -> Any?, private val items: List<TvItem>) : (Int) -> Any? {
        override fun invoke(index: Int): Any? = contentType(items[index])
    }
}
