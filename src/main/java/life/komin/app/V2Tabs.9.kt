package life.komin.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

private fun setKind(value: String, kind: MutableState<String>) {
    kind.value = value
}

private fun setSelection(index: Int, selection: MutableIntState) {
    selection.intValue = index
}

// Flips one weekday bit; a change that would leave no day selected is ignored.
private fun toggleWorkday(day: Int, workdays: MutableIntState) {
    // Example: workdays 0b0101 with day 1 gives 0b0111, and with day 0 gives 0b0100; a mask of
    // only 0b0001 with day 0 would give 0 and is kept.
    val mask = (1 shl day) xor workdays.intValue
    if (mask != 0) {
        workdays.intValue = mask
    }
}

private fun submitSchedule(
    timeOk: Boolean,
    say: (String) -> Unit,
    s: Str,
    target: MutableState<String?>,
    kind: MutableState<String>,
    clock: MutableState<String>,
    selection: MutableIntState,
    count: MutableIntState,
    workdays: MutableIntState,
) {
    // With no target selected nothing is saved and no message is shown.
    val id = target.value ?: return
    if (kind.value == "clock") {
        // Only clock schedules check the time; other kinds save the workdays mask instead of the
        // clock.
        if (!timeOk) {
            say(s.badTime)
            return
        }
        Store.act(say, s.scheduleSaved) {
            saveClockSchedule(id, clock, selection, count)
        }
    } else {
        Store.act(say, s.scheduleSaved) {
            saveSchedule(id, kind, workdays, selection, count)
        }
    }
}

@Composable
fun FamilyScreen(nav: Nav, say: (String) -> Unit) {
    val s = str()
    val s2 = str2()
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var fam by remember { mutableStateOf<Family?>(null) }
    var reload by remember { mutableIntStateOf(0) }
    var text by remember { mutableStateOf<String?>(null) }
    var inviting by remember { mutableStateOf(false) }
    var mode by remember { mutableStateOf("full") }
    val marks = remember { mutableStateMapOf<String, Boolean>() }
    var invite by remember { mutableStateOf<Invite?>(null) }

    // Reloads the family whenever the reload counter changes.
    LaunchedEffect(reload) {
        try {
            fam = Api2.family()
        } catch (e: CloudException) {
            // On failure fam keeps its previous value, and a message-less exception falls back to
            // the generic text.
            say(e.message ?: s.somethingWrong)
        }
    }

    val home = Store.home
    // Copied into a local because a delegated state property cannot be smart-cast, so the null
    // check below would not compile against fam.
    val f = fam
    Column(Modifier.fillMaxSize()) {
        LazyColumn(
            Modifier.weight(1f),
            contentPadding = v2Pad(24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
        }
        // Only owners who may invite get the invite button, and only while no invite is open.
        if (f != null && f.role == "owner" && f.allowed && !inviting) {
            BottomAction {
                InkButton(s2.inviteCta, { inviting = true })
            }
        }
    }
}
