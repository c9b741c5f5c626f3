/*
 * A key function that returns null for every item.
 */
package life.komin.app

object NewScheduleItemsDefaultKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
