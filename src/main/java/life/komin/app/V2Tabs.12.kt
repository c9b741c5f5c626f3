package life.komin.app

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ─── family ─────────────────────────────────────────────────────────────
@Composable
internal fun FamilyScreen(model: HomeModel, onSignOut: () -> Unit, onDeviceRemoved: (Device) -> Unit) {
    val context = LocalContext.current

    // The kid role is preselected, so the device chips are visible on first show.
    var role by remember { mutableStateOf("kid") }
    // Keyed by device id; remember keeps selections across recomposition but not across
    // configuration change.
    val childDevices = remember { mutableStateMapOf<String, Boolean>() }
    var invite by remember { mutableStateOf<Invite?>(null) }

    Card2 {
        Txt(strings.inviteAs, 15.sp, FontWeight.SemiBold)
        // Role cards, two per row; an odd last row is padded with a spacer
        for (row in listOf("full", "kid", "view").chunked(2)) {
            Row(Modifier, Arrangement.spacedBy(8.dp)) {
                for (value in row) {
                    // Equal weights give both cards in a row the same width.
                    RoleCard(value, role == value, Modifier.weight(1f)) { role = value }
                }
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
        // Chips show only for the kid role, but selections in childDevices are never cleared on a
        // role switch, so sendInvite receives them whatever role is chosen.
        if (role == "kid") {
            Txt(strings.canControl, 13.sp, FontWeight.Medium)
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                for (device in model.devices) {
                    // Tapping removes the id instead of storing false, so the map only ever holds
                    // selected device ids.
                    Chip2(
                        deviceChipName(device),
                        childDevices[device.id] == true,
                        { if (childDevices[device.id] == true) childDevices.remove(device.id) else childDevices[device.id] = true },
                    )
                }
            }
        }
        InkButton(strings.makeCode, { act { sendInvite(childDevices, role, invite) } }, height = 48.dp)
        invite?.let { code ->
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(T.accentTint).padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Num(code.code, 28.sp, FontWeight.SemiBold, T.accentInk)
                Txt(strings.codeHelp(code.code), 12.sp, lineHeight = 18.sp)
                LineButton(strings.share, {
                    context.startActivity(
                        Intent.createChooser(
                            Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, strings.codeHelp(code.code)),
                            strings.share,
                        ),
                    )
                }, height = 44.dp)
            }
        }
    }
}
