/*
 * Describes one TV's identity, address and state; roomId, ip and power are nullable.
 */
package life.komin.app

data class TvItem(val id: String, val roomId: String?, val brand: String, val name: String,
                  val model: String, val ip: String?, val online: Boolean, val power: String?,
                  val paired: Boolean, val wol: Boolean)
