package life.komin.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The avatar text falls back to the name when no separate avatar is given.
@Composable
private fun PersonRow(name: String, note: String, role: String, index: Int, selected: Boolean, avatar: String = name, onClick: () -> Unit) {
    // Colours cycle through the palette, so with six entries index 7 uses entry 1. Index must not
    // be negative, because Kotlin's % keeps the sign.
    val c = peopleColors[index % peopleColors.size]
    // The click sits before padding, so the whole row, padding included, is the touch target.
    Row(
        Modifier
            .fillMaxWidth()
            .background(if (selected) T.accentTint else T.card)
            .clickable(role = androidx.compose.ui.semantics.Role.RadioButton, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Avatar(avatar, c.first, c.second)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Txt(name, 15.sp, FontWeight.SemiBold, maxLines = 1)
            // A blank note is dropped rather than drawn, so the name keeps the row to one line.
            if (note.isNotBlank()) Txt(note, 12.sp, color = T.dim, maxLines = 1)
        }
        Badge2(role)
    }
}

@Composable
private fun RoleCard(role: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    val S = str2()
    // Clip comes before background and click so both follow the rounded corners.
    Column(
        modifier
            .clip(RoundedCornerShape(16.dp))
            .background(if (selected) T.ink else T.card)
            .border(2.dp, if (selected) T.ink else T.line, RoundedCornerShape(16.dp))
            .clickable(role = androidx.compose.ui.semantics.Role.RadioButton, onClick = onClick)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Txt(S.roleName(role), 14.sp, FontWeight.SemiBold, color = if (selected) T.onInk else T.fg)
        // The description reuses the title colour at 85% alpha, so it stays legible on both
        // backgrounds.
        Txt(
            S.roleDesc(role), 12.sp,
            color = (if (selected) T.onInk else T.fg).copy(alpha = 0.85f),
            lineHeight = 17.sp,
        )
    }
}
