/*
 * Content-type function that ignores its argument and always returns null.
 */
package life.komin.app

object NullContentType : (Any?) -> Nothing? {
    override fun invoke(v: Any?): Nothing? = null
}
