package life.komin.app

// Default content type for list items: always null.
private object DefaultItemKey : (Any?) -> Any? {
    /**
     * The item is ignored, so every item gets the same null.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Any? = null
}
