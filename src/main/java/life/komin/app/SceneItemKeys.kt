/*
 * Gives the key of the item at an index, via key.
 */
package life.komin.app

private class SceneItemKeys(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
