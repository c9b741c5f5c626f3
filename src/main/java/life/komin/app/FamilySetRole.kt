/*
 * Sends the new role for one member, passing role as the only named argument.
 */
package life.komin.app

suspend fun familySetRole(m: Member, role: String) { Api2.setMember(m.id, role = role) }
