/*
 * Removes the member by id, then clears who; if the removal throws, who stays unchanged.
 */
package life.komin.app

import androidx.compose.runtime.MutableState

suspend fun familyRemoveMember(m: Member, who: MutableState<String?>) { Api2.removeMember(m.id); who.value = null }
