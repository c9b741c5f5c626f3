package life.komin.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Runs a family action and reloads after it; a plan error opens the plan prompt, any other is said. */
private fun act(
    scope: CoroutineScope,
    say: (String) -> Unit,
    s: Str,
    reload: MutableIntState,
    block: suspend () -> Unit,
): Job = scope.launch {
    // Only CloudException is caught here; any other exception escapes this launch.
    try {
        block()
        // The reload count is bumped only after the block succeeds, so a failed action leaves the
        // shown data as it was.
        reload.intValue += 1
    } catch (e: CloudException) {
        // A non-null result from needsPlan marks a plan error, which raises the shared plan prompt
        // instead of showing a message.
        if (Api2.needsPlan(e) != null) {
            Store.planPrompt = true
        } else {
            say(e.message ?: s.somethingWrong)
        }
    }
}

/** Lazy list content of the family tab. */
private fun familyListContent(
    family: Family?,
    s: S2,
    scope: CoroutineScope,
    say: (String) -> Unit,
    str: Str,
    reload: MutableIntState,
    nav: Nav,
    selectedId: MutableState<String>,
    model: HomeModel,
    invitesOpen: MutableState<Boolean>,
    invEmail: MutableState<String>,
    invites: SnapshotStateMap<String, String>,
    invBusy: MutableState<Boolean>,
    ctx: Context,
    lazyColumn: LazyListScope,
) {
    lazyColumn.item { RootHead(s.familyTitle, s.familySub) }
    // A null family means it is still loading, so only the head and a loading card are shown.
    if (family == null) {
        lazyColumn.item { Card2 { Txt(s.loading, size = 13.sp, color = T.Dim) } }
        return
    }
    // Every role other than "owner" gets only the member-of card.
    if (family.role != "owner") {
        lazyColumn.item { Card2 { familyMemberOfCard(s, family, scope, say, str, reload) } }
        return
    }
    if (!family.allowed) {
        lazyColumn.item {
            Card2(background = T.AccentTint) {
                Txt(s.familyNotInPlan, size = 14.sp, color = T.AccentInk, lineHeight = 21.sp)
                InkButton(s.seePlans, { nav.go(Route.Checkout) }, height = 48.dp)
            }
        }
        return
    }
    lazyColumn.item { ListCard { familyListCard(s, family, selectedId, this) } }
    // This is null when selectedId matches no member, and the member card receives that null.
    val member = family.members.firstOrNull { it.id == selectedId.value }
    lazyColumn.item { Card2(gap = 12.dp) { familyMemberCard(s, member, scope, say, str, reload, model, selectedId, this) } }
    if (invitesOpen.value) {
        lazyColumn.item { Card2(gap = 12.dp) { familyInvitesCard(s, scope, say, str, invEmail, model, invites, invBusy, reload, ctx, this) } }
    }
}

/** Card for a member of someone else's family: owner and role, with a button to leave. */
@Composable
private fun familyMemberOfCard(
    s: S2,
    family: Family,
    scope: CoroutineScope,
    say: (String) -> Unit,
    str: Str,
    reload: MutableIntState,
) {
    Txt(s.memberOf(family.ownerName, s.roleName(family.role)), size = 15.sp, weight = FontWeight.SemiBold)
    Txt(s.roleDesc(family.role), size = 13.sp, color = T.Dim)
    LineButton(s.leave, {
        act(scope, say, str, reload) { Api2.leaveFamily() }
    }, height = 48.dp, color = T.Danger)
}
