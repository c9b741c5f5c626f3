/*
 * Immutable record pairing a MAC address with a name and online flag.
 */
package life.komin.app

data class Detected(val mac: String, val name: String, val online: Boolean)
