package life.komin.app

/**
 * Every item gets a null key, whatever the item is.
 */
object PickScreenNullItemKey : (DeviceType?) -> Void? {
    override fun invoke(item: DeviceType?): Void? = null
}
