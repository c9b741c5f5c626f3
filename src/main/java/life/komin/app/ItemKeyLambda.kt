/*
 * Yields key(items[index]), applying the per-item key function by position.
 */
package life.komin.app

private class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
