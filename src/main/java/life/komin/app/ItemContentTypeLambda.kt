/*
 * Turns an index into contentType(items[index]), so the per-item function works by position.
 */
package life.komin.app

private class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
