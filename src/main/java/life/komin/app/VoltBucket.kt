/*
 * Groups readings under an at label, with min, max and a nullable average.
 */
package life.komin.app

data class VoltBucket(val at: String, val min: Double, val max: Double, val avg: Double?)
