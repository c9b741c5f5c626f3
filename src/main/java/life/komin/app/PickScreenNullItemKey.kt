/*
 * Key function that ignores its DeviceType argument and returns null for every item.
 */
package life.komin.app

object PickScreenNullItemKey : (DeviceType?) -> Nothing? {
    override fun invoke(item: DeviceType?): Nothing? = null
}
