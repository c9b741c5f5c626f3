/*
 * Orders pairs with the largest value first; equal values keep their input order.
 */
package life.komin.app

internal fun <T> sortedByValueDescending(pairs: List<Pair<T, Double>>): List<Pair<T, Double>> =
    pairs.sortedByDescending { it.second }
