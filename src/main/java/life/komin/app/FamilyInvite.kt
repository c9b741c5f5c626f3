/*
 * Requests an invite for the current role and stores the result in invite; only the "kid" role
 * sends the map's keys, others send an empty list.
 */
package life.komin.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

suspend fun familyInvite(kids: SnapshotStateMap<String, Boolean>, role: MutableState<String>, invite: MutableState<Invite?>) {
    invite.value = Api2.invite(role.value, if (role.value == "kid") kids.keys.toList() else emptyList())
}
