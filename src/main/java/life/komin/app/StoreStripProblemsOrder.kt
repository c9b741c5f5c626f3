/*
 * Sorts strip–problem pairs by the Problem enum's declaration order.
 */
package life.komin.app

internal val stripProblemsOrder: Comparator<Pair<StripRef, Problem>> = compareBy { it.second.ordinal }
