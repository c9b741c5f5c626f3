/*
 * Turns an index into contentType of the item at that position.
 */
package life.komin.app

private class SceneItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
