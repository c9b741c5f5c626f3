/*
 * Adapts a per-item content-type function into one that takes an index into items.
 */
package life.komin.app

internal class DetectedStripsContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
