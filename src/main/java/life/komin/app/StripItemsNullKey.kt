package life.komin.app

/**
 * Ignores its argument and always returns null, whatever it is given.
 */
internal object StripItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
