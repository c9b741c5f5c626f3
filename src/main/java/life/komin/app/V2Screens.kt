/*
 * Compose pieces shared by the product screens: time-formatting helpers, a frosted card surface
 * and cards that read and change account and device settings. The interactive cards read billing
 * from Store.remote to decide what to show, call Api2 inside a coroutine tied to the composition,
 * and report the outcome through the caller's say callback. After a successful write they call
 * Store.refresh, which is expected to deliver fresh data that resets the remembered local state.
 * Plan-related failures raise the shared Store.planPrompt flag instead of showing a message.
 */
package life.komin.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

// ── Shared building blocks for the v2 product screens ────────────────────────

private fun hhmm(iso: String): String = try {
    // Converts the timestamp to the device's time zone and formats it as 24-hour time. If parsing
    // fails, it keeps the raw hour and minute that sit at characters 11 to 15 of a standard ISO
    // string, without any zone conversion.
    OffsetDateTime.parse(iso).atZoneSameInstant(ZoneId.systemDefault())
        .format(DateTimeFormatter.ofPattern("HH:mm"))
} catch (_: Exception) { iso.take(16).takeLast(5) }

/**
 * Gives day/month without leading zeros in the device's zone. If parsing fails, it falls back to
 * the first ten characters, which are the date part of an ISO string.
 */
private fun dayShort(iso: String): String = try {
    OffsetDateTime.parse(iso).atZoneSameInstant(ZoneId.systemDefault())
        .format(DateTimeFormatter.ofPattern("d/M"))
} catch (_: Exception) { iso.take(10) }

/** Frosted card — the standard surface. */
@Composable
private fun V2Card(
    modifier: Modifier = Modifier, fill: Color = T.card,
    content: @Composable () -> Unit,
) {
    // Fills the width, with 24dp rounded glass, 16dp inner padding and 10dp between children.
    Column(
        modifier.fillMaxWidth()
            .glass(RoundedCornerShape(24.dp), fill)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) { content() }
}

/** Small rounded icon container. */
@Composable
fun IconTile(icon: ImageVector, tint: Color, ink: Color, size: Int = 40) {
    // Corners are 30% of the size and the icon is half of it, so the default 40 gives 12dp corners
    // and a 20dp icon. The halving uses integer division, so 41 also gives 20dp.
    Box(
        Modifier
            .size(size.dp)
            .clip(RoundedCornerShape((size * 0.3).dp))
            .background(tint),
        contentAlignment = Alignment.Center,
    ) { Icon(icon, null, Modifier.size((size / 2).dp), ink) }
}

/** Upsell card shown when a feature isn't in the current plan. */
@Composable
fun NotInPlan(nav: Nav, body: String? = null) {
    val str = str()
    V2Card(fill = T.accentTint) {
        Txt(str.notInPlan, 15.sp, FontWeight.SemiBold, T.accentInk)
        if (body != null) Txt(body, 13.sp, color = T.fg, lineHeight = 19.sp)
        val remote = Store.remote
        // Only the owner (or an unknown billing state) gets the plans button.
        if (remote?.billing?.owner != false) {
            InkButton(str.seePlans, { nav.go(Route.Checkout) }, modifier = Modifier.fillMaxWidth())
        }
    }
}

/** Automation rules for one device — restore delay + auto-off. */
@Composable
fun DeviceRulesCard(d: Device, nav: Nav, say: (String) -> Unit) {
    val str = str()
    val remote = Store.remote
    // If billing is not loaded yet, the controls are shown. A server refusal is then handled by
    // the needsPlan branch in save.
    val allowed = remote?.billing?.allows("smart_rules") ?: true
    val scope = rememberCoroutineScope()

    // Keyed on the server value, so a refresh that changes the delay resets the selection. Seconds
    // are shown as whole minutes: 90 s becomes 1 and highlights the 1 chip, while 150 s becomes 2
    // and highlights none.
    var restoreMin = remember(d.id, d.restoreDelayS) { mutableIntStateOf(d.restoreDelayS / 60) }
    var autoOn = remember(d.id, d.autoOff) { mutableStateOf(d.autoOff != null) }
    // The value the switch sends when turned on: the active rule first, then the device default,
    // then 5 W for 10 minutes.
    val ao = d.autoOff ?: d.autoOffDefault ?: AutoOff(belowW = 5.0, minutes = 10)

    // A success announces the save and refreshes Store. The local state set before the call is
    // left as it is on failure.
    fun save(block: suspend () -> Unit) = scope.launch {
        try { block(); say(str.saved); Store.refresh() }
        catch (e: CloudException) {
            if (Api2.needsPlan(e) != null) Store.planPrompt = true
            else say(e.message ?: str.somethingWrong)
        }
    }

    V2Card {
        Txt(str.smartRules, 16.sp, FontWeight.SemiBold)
        if (!allowed) {
            Txt(str.notInPlan, 13.sp, color = T.accentInk)
            // Ends the card content here, so neither rule section is composed.
            return@V2Card
        }
        // Restore delay.
        Txt(str.restoreDelay, 14.sp, FontWeight.Medium)
        Txt(str.restoreDelayHelp, 12.sp, color = T.dim, lineHeight = 17.sp)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf(0, 1, 3, 5, 10).forEach { mins ->
                ChoiceChip(str.restoreDelayValue(mins), restoreMin.intValue == mins) {
                    restoreMin.intValue = mins                  // apply immediately
                    // Minutes go back to seconds for the API, so 3 becomes 180.
                    save { Api2.deviceRules(d.id, restoreDelayS = mins * 60) }
                }
            }
        }

        Box(Modifier.fillMaxWidth().height(1.dp).background(T.faint))

        // Auto-off when done.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Txt(str.offWhenDone, 14.sp, FontWeight.Medium)
                Txt(str.offWhenDoneValue(fmt0(ao.belowW), ao.minutes), 12.sp, color = T.dim)
            }
            Switch2(autoOn.value, { on ->
                autoOn.value = on
                save {
                    if (on) Api2.deviceRules(d.id, autoOff = ao)
                    else Api2.deviceRules(d.id, clearAutoOff = true)
                }
            }, label = str.offWhenDone)
        }
        Txt(str.offWhenDoneHelp, 12.sp, color = T.dim, lineHeight = 17.sp)
    }
}

/** Join a home with a code. */
@Composable
fun JoinHomeCard(say: (String) -> Unit) {
    val str = str()
    val scope = rememberCoroutineScope()
    var code by remember { mutableStateOf("") }
    V2Card {
        Txt(str.joinHome, 15.sp, FontWeight.SemiBold)
        // Input is uppercased and capped at 9 characters. Characters other than letters and digits
        // count toward that cap but not toward the 7 needed to enable Join.
        GlassField(code, { code = it.uppercase().take(9) }, str.joinCode, mono = true)
        InkButton(str.join, {
            scope.launch {
                try {
                    val role = Api2.join(code)
                    // The field is cleared only after the join succeeds.
                    say(str.joined(str.roleName(role))); code = ""
                    Store.refresh()
                } catch (e: CloudException) { say(e.message ?: str.somethingWrong) }
            }
        }, modifier = Modifier.fillMaxWidth(), enabled = code.count { it.isLetterOrDigit() } >= 7)
    }
}

/** Today's prayer times, loaded once; null until loaded or if loading fails. */
@Composable
fun rememberPrayerTimes(): PrayerDay? {
    var day by remember { mutableStateOf<PrayerDay?>(null) }
    // Runs once while the caller stays composed. A CloudException leaves the value null, and other
    // exception types are not caught here.
    LaunchedEffect(Unit) { try { day = Api2.prayer() } catch (_: CloudException) { } }
    return day
}
