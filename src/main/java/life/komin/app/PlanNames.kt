package life.komin.app

/** Process-wide store of display name pairs for plan keys. */
object PlanNames {
    @Volatile var names: Map<String, Pair<String, String>> = emptyMap()
}
