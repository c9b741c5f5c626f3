package life.komin.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalTime

@Composable
private fun ScheduleRow(sc: Schedule, say: (String) -> Unit) {
    val L = str()
    val L2 = str2()
    val home = Store.home

    // Device ids not found in the home are dropped.
    val devices = sc.deviceIds.mapNotNull { home.device(it) }
    val scene = sc.sceneId?.let { Store.remote?.scenes?.firstOrNull { x -> x.id == it } }
    // scene title, or the touched devices' titles joined
    val name = scene?.let { L.sceneTitle(it.key, it.name) }
        ?: devices.joinToString("، ") { it.title(L.ar) }.ifBlank { "—" }

    // Device schedules add the on/off verb; on being null or false picks the second (off) entry.
    val title = if (scene == null) name + " " + (if (sc.on == true) L2.doWhat[0] else L2.doWhat[1])
    else name

    // One-shot timers show their run time; sun-anchored schedules show the anchor phrase; others
    // show a fixed time with days.
    val sub = if (sc.type == "once") L2.timerLeft + " · " + (sc.runAt?.let { clock12(it, L.ar) } ?: "—")
    else if (sc.sun != null) L2.anchorPhrase(sc.sun, sc.offsetMin) + " · " + L.daysLabel(sc.days)
    else L.daysLabel(sc.days).let {
        val t = sc.time?.let {
            // An unparseable time string is shown as-is rather than failing the row.
            runCatching { clock12(LocalTime.parse(it), L.ar) }.getOrDefault(it)
        } ?: "—"
        "$t · $it"
    }

    // Keying on sc.id resets the expanded state when this slot shows a different schedule, so a
    // remove button doesn't stay open on the wrong row.
    var expanded by remember(sc.id) { mutableStateOf(false) }
    Column {
        Row(Modifier.fillMaxWidth()
            .clickable(role = Role.Button) { expanded = !expanded }
            .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically) {
            val type = devices.firstOrNull()?.type
            // The device kind tile is used only without a scene; otherwise the scene icon, or a
            // clock.
            if (type != null && scene == null) {
                KindTile(type, 40.dp, 12.dp)
            } else {
                Tile(if (scene != null) sceneIcon(scene.icon) else DevIc.clock, T.accentTint,
                    T.accentInk)
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Txt(title, 14.sp, FontWeight.SemiBold, maxLines = 2)
                Txt(sub, 12.sp, color = T.dim)
            }
            // Only daily schedules can be toggled.
            if (sc.type == "daily") {
                Switch2(sc.enabled, { say(setEnabled(sc, it)) }, desc = title)
            }
        }
        if (expanded) {
            Box(Modifier.padding(start = 16.dp, end = 16.dp, bottom = 12.dp)) {
                LineButton(L2.remove, { say(removeSchedule(sc)) }, height = 44.dp,
                    fg = T.danger, icon = Ic.trash)
            }
        }
    }
}

/* ─────────────────────────────────────────────────────────────────────────
 *  SIMPLE FORMS — Add device · Add automation · Add group · Settings
 * ───────────────────────────────────────────────────────────────────────── */
