package life.komin.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

// ──────────────────────────────────────────────────────────────────────
// FAMILY / SHARE
// ──────────────────────────────────────────────────────────────────────

/** The owner's row followed by one row per member; tapping a row selects that person. */
@Composable
private fun ColumnScope.familyScreenPeople(s: S2, family: Family, selected: MutableState<String?>) {
    // Falls back to the family's owner name, and then to the "you" label; the subtitle stays empty
    // in that last case so "you" isn't shown twice.
    val selfName = Store.userName.ifBlank { family.ownerName }
    PersonRow(
        selfName.ifBlank { s.you }, if (selfName.isBlank()) "" else s.you, s.roleName(family.role), 0,
        selected.value == null, selfName,
    ) { selected.value = null }
    // Members are numbered from 1, because index 0 is the owner row above.
    family.members.forEachIndexed { i, m ->
        Sep()
        PersonRow(
            m.name.ifBlank { m.contact }, m.name.isNotBlank().let { if (it) m.contact else "" } ?: "",
            s.roleName(m.role), i + 1,
            selected.value == m.id,
        ) { selected.value = m.id }
    }
}

/** The per-person access card: change their role + device scope. */
@Composable
private fun ColumnScope.familyScreenMemberCard(
    s: S2, selected: Member?, scope: CoroutineScope,
    onMessage: (String) -> Unit, str: Str, readNonce: MutableIntState,
    model: HomeModel, selectedId: MutableState<String?>,
) {
    val name = selected?.let { it.name.ifBlank { it.contact } } ?: Store.userName.ifBlank { s.you }
    Txt(s.accessOf(name), 15.sp, FontWeight.SemiBold)
    // role picker
    run {
        // A null selection means the owner, who is offered only the fixed "owner" role.
        val current = selected?.role ?: "owner"
        val options = if (selected == null) listOf("owner") else listOf("full", "kid", "view")

        // Two cards per row, so the three member roles become a row of two and a row of one.
        options.chunked(2).forEach { rowOpts ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                rowOpts.forEach { opt ->
                    RoleCard(opt, current == opt, Modifier.weight(1f)) {
                        // Tapping the role the member already has writes nothing.
                        if (selected != null && selected.role != opt) {
                            familyScreenAct(scope, onMessage, str, readNonce) {
                                Store.updateFamily { f ->
                                    f.copy(members = f.members.map { m -> if (m.id == selected.id) m.copy(role = opt) else m }.toMutableList())
                                }
                            }
                        }
                    }
                }
                // keep a lone card on the left column rather than stretching.
                if (rowOpts.size == 1) Spacer(Modifier.weight(1f))
            }
        }
        // The device scope applies only to the kid role.
        if (selected?.role == "kid") {
            Txt(s.canControl, 13.sp, FontWeight.Medium)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                for (dev in model.devices) {
                    val on = selected.deviceIds.contains(dev.id)
                    // This toggles the device: its id is removed, then added back only if it was
                    // off, so the list never holds it twice.
                    Chip2(deviceChipName(dev), on, {
                        familyScreenAct(scope, onMessage, str, readNonce) {
                            Store.updateFamily { f ->
                                f.copy(members = f.members.map { m ->
                                    if (m.id == selected.id) m.copy(deviceIds =
                                        (m.deviceIds.filter { it != dev.id } + if (on) emptyList() else listOf(dev.id)).toMutableList()) else m
                                }.toMutableList())
                            }
                        }
                    })
                }
            }
        }
    }
    // The owner has no remove button.
    if (selected != null) LineButton(s.removeFromHome, {
        familyScreenAct(scope, onMessage, str, readNonce) {
            Store.updateFamily { it.copy(members = it.members.filter { m -> m.id != selected.id }.toMutableList()) }
            // Clears the selection so it no longer points at the removed member.
            selectedId.value = null
        }
    }, height = 46.dp, color = T.danger)
}
