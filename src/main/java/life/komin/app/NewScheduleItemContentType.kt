/*
 * Wraps a per-item content type function so callers can look it up by index in items.
 */
package life.komin.app

class NewScheduleItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
): Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // An index outside items throws IndexOutOfBoundsException.
        return contentType(items[index])
    }
}
