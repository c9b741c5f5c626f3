package life.komin.app

/**
 * Shared stateless function object that gives null for every item.
 */
object newScheduleItemsDefaultKey : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
