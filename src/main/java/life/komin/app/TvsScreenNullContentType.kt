package life.komin.app

/**
 * Default per-item lambda for the TV list: always yields null.
 */
internal object TvsScreenNullContentType : (Any) -> Any? { override fun invoke(item: Any) = null }
