/*
 * Content-type function that returns null for any item it is given.
 */
package life.komin.app

internal object DetectedStripsNullContentType : (Any?) -> Nothing? {
  override fun invoke(item: Any?) = null
}
