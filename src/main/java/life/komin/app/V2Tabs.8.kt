package life.komin.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalTime

private val ANCHORS = listOf("fajr", "sunrise", "dhuhr", "asr", "maghrib", "isha")

@Composable
private fun ColumnScope.NewScheduleCard(
    s: S2, model: HomeModel, hasLocation: Boolean, device: Device?,
    str: Str, canSave: Boolean, onSave: (Boolean) -> Unit,
) {
    // This is true only when heats is exactly true; a null device or type counts as not heating.
    val ai = device?.type?.heats == true
    // Keyed on the device list, so selection resets to the first device whenever the list changes.
    // An empty list gives null, which keeps the save button disabled.
    var selectedDevice by remember(model.devices) {
        mutableStateOf(model.devices.firstOrNull()?.id)
    }
    val modeIndex = remember { mutableIntStateOf(0) }
    val timeMode = remember { mutableStateOf("clock") }
    val clockText = remember { mutableStateOf("12:00") }
    val offsetMinutes = remember { mutableIntStateOf(0) }
    // 0x7F sets the low seven bits, so all seven days start selected. The summary compares against
    // 0x7F to say every day instead of listing them.
    val dayMask = remember { mutableIntStateOf(0x7F) }

    Card2 {
        Txt(s.newTime, 15.sp, FontWeight.SemiBold)
        Txt(s.which, 12.sp, color = T.dim)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            items(model.devices, key = { it.id }) { d ->
                val on = d.id == selectedDevice
                InkBadge(
                    name = d.title(str.ar), color = if (on) T.ink else T.fg, size = 11.sp,
                    horizontal = 12.dp, vertical = 5.dp,
                    background = if (on) T.ink.copy(alpha = 0.08f) else T.ground,
                    border = if (on) T.ink.copy(alpha = 0.28f) else T.rule,
                    onClick = { selectedDevice = d.id },
                )
            }
        }
        Seg2(s.doWhat, modeIndex.intValue, { modeIndex.intValue = it })
        Txt(s.with, 12.sp, color = T.dim)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Time picker: fixed clock chip + the six prayer anchors.
            Chip2(s.fixedTime, timeMode.value == "clock", { timeMode.value = "clock" })
            // timeMode holds either "clock" or one of these anchor names, which anchorPhrase
            // receives unchanged.
            ANCHORS.forEach { a ->
                Chip2(s.prayer(a), timeMode.value == a, { timeMode.value = a })
            }
        }
        if (timeMode.value == "clock") {
            // Clock field keeps only digits and ':' (at most "HH:mm").
            Field2(
                value = clockText.value,
                onValueChange = { raw -> clockText.value = raw.filter { it.isDigit() || it == ':' }.take(5) },
                label = s.atTime,
                keyboardType = KeyboardType.Number,
                textSize = 48.dp,
            )
        } else {
            if (!hasLocation) Txt(s.needLocation, 12.sp, color = T.danger)
            Txt(s.exactly, 12.sp, color = T.dim)
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // These are minutes relative to the chosen anchor. 0 matches the initial offset,
                // so one chip is always selected.
                listOf(-30, -15, 0, 15, 120).forEach { v ->
                    Chip2(s.offsetLabel(v), offsetMinutes.intValue == v, { offsetMinutes.intValue = v })
                }
            }
        }
        Txt(s.repeat, 12.sp, color = T.dim)
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Evenly weighted day cells; each bit of the mask is one weekday.
            str.weekdays.forEachIndexed { i, wd ->
                val on = dayMask.intValue and (1 shl i) != 0
                Box(
                    modifier = Modifier.weight(1f).height(40.dp).clip(RoundedCornerShape(12.dp))
                        .background(if (on) T.ink else T.ground)
                        .clickable(role = Role.Checkbox) { dayMask.intValue = dayMask.intValue xor (1 shl i) },
                    contentAlignment = Alignment.Center,
                ) {
                    Txt(wd, 12.sp, FontWeight.SemiBold, color = if (on) T.onInk else T.fg, maxLines = 1)
                }
            }
        }

        // The warning shows only for a heating device with the first action, index 0, selected.
        if (ai && modeIndex.intValue == 0) HeatWarning()

        // Summary sentence: device, action, time and days.
        Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(T.ground).padding(horizontal = 14.dp, vertical = 12.dp)) {
            // The parse fails on partial or out-of-range text such as "7:3" or "25:00", and the
            // raw field text is shown instead. The default "12:00" parses and is rendered in
            // 12-hour form.
            Txt((device?.title(str.ar) ?: "\u2014") + " " + s.sentence(modeIndex.intValue == 0,
                if (timeMode.value == "clock") "${if (str.ar) "\u0627\u0644\u0633\u0627\u0639\u0629" else "at"} ${runCatching { LocalTime.parse(clockText.value).clock12(str.ar) }.getOrDefault(clockText.value)}"
                else s.anchorPhrase(timeMode.value, offsetMinutes.intValue), if (dayMask.intValue == 0x7F) s.everyDay else str.daysLabel(dayMask.intValue)
            ), 14.sp, lineHeight = 22.sp)
        }

        // Enabling depends only on a selected device; canSave is passed to onSave rather than
        // gating the button.
        InkButton(s.saveTime, { onSave.invoke(canSave) }, enabled = selectedDevice != null, height = 52.dp)
    }
}
