/*
 * A function object that ignores its argument and always returns null.
 */
package life.komin.app

internal object StripItemsNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
