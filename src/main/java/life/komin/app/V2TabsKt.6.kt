package life.komin.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ScheduleRow(str: Str, schedule: Schedule, sendAction: (String) -> Unit) {
    val enabled = schedule.enabled
    // Expansion is local to this row and is lost when the row leaves composition.
    var expanded by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth().clickable { expanded = !expanded }.padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // Enabled schedules get a bullet and bold text; disabled ones are grey, so the state
            // reads without the switch.
            Text(
                "${if (enabled) "• " else ""}${triggerText(str, schedule)}  →  ${targetText(str, schedule)}",
                modifier = Modifier.weight(1f),
                color = if (enabled) Color.Unspecified else Color.Gray,
                fontSize = 14.sp, fontWeight = if (enabled) FontWeight.Bold else FontWeight.Normal,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            Switch(checked = enabled, onCheckedChange = { checked ->
                Store.act(sendAction) { Store.setScheduleEnabled(schedule, checked) }
            })
        }
        if (expanded) {
            Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
                Text(devicesText(str, schedule), fontSize = 12.sp, color = Color.Gray)
                // Exactly 0.0 for both coordinates is treated as no location, so the caption is
                // shown only when either one is non-zero.
                if (schedule.lat != 0.0 || schedule.lon != 0.0) {
                    Text(locationCaption(str, schedule), fontSize = 12.sp, color = Color.Gray)
                }
                Spacer(Modifier.height(4.dp))
                Text("🗑  ${str.action_delete}", fontSize = 13.sp, color = Color.Red,
                    modifier = Modifier.clickable {
                        Store.act(sendAction) { Store.deleteSchedule(schedule) }
                    })
            }
        }
    }
}

@Composable
private fun NewScheduleCard(prayers: PrayerDay, say: (String) -> Unit) {
    val str = str()
    val s: S2 = str2()
    val home = Store.home
    val remote = Store.remote
    val hasLocation = remote?.settings?.hasLocation == true

    // Device picker, defaulting to the first device.
    var selectedDeviceId by remember { mutableStateOf(home.devices.firstOrNull()?.id) }
    var fireHour by remember { mutableIntStateOf(0) }
    var trigger by remember { mutableStateOf("clock") }
    // Starts 15 minutes before the prayer. The steppers move in 15-minute steps with no bound, so
    // -15 → -30 → -45.
    var offsetMinutes by remember { mutableIntStateOf(-15) }
    var clockTimeText by remember { mutableStateOf("19:00") }
    // One bit per weekday; 127 checks all seven.
    var weekdayMask by remember { mutableIntStateOf(127) }

    // Resolved again on each recomposition, so a device that disappears from home yields null.
    val selectedDevice: Device? = selectedDeviceId?.let { home.device(it) }
    // 24-hour HH:mm.
    val isValidClockTime = clockTimeText.matches(Regex("^([01]\\d|2[0-3]):[0-5]\\d$"))

    Card2(padding = 12.dp) {
        Text(s.new_schedule, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))

        // Device selection.
        Text(str.col_device, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        // With no devices the selected id stays null, which keeps the button disabled.
        if (home.devices.isEmpty()) {
            Text(s.no_devices_yet, fontSize = 12.sp, color = Color.Gray)
        } else {
            FlowRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                home.devices.forEach { dev ->
                    FilterChip(selected = selectedDeviceId == dev.id,
                        onClick = { selectedDeviceId = dev.id },
                        label = { Text(dev.label.ifBlank { dev.id }, fontSize = 12.sp) })
                }
            }
        }
        Spacer(Modifier.height(8.dp))

        // Fire time: clock time vs prayer + offset. The +/- hour and +/min
        // offset steppers only make sense for a prayer trigger — a fixed
        // clock time has nothing to offset from.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (trigger == "prayer") {
                // The hour is clamped to -23..23; at zero the label shows the forward_until text
                // instead of an hour count.
                IconButton(onClick = { fireHour = (fireHour - 1).coerceAtLeast(-23) }) { Text("−") }
                Text(if (fireHour == 0) s.forward_until else "−${-fireHour}h", fontSize = 12.sp)
                IconButton(onClick = { fireHour = (fireHour + 1).coerceAtMost(23) }) { Text("+") }
            }
            // The trigger word is itself tappable: clock ↔ sunrise.
            Text(if (trigger == "prayer") str.name_sunrise else str.lbl_at, fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.clickable { trigger = if (trigger == "prayer") "clock" else "prayer" })
            if (trigger == "prayer") {
                IconButton(onClick = { offsetMinutes += -15 }) { Text("−") }
                Text(offsetText(offsetMinutes), fontSize = 12.sp)
                IconButton(onClick = { offsetMinutes += 15 }) { Text("+") }
            } else {
                TextField(value = clockTimeText, onValueChange = { clockTimeText = it },
                    singleLine = true, isError = !isValidClockTime, textStyle = LocalTextStyle.current.copy(fontSize = 12.sp),
                    modifier = Modifier.width(160.dp))
            }
        }
        // Prayer-based triggers need the phone's location.
        if (trigger == "prayer" && !hasLocation) {
            Text(s.schedule_needs_location, fontSize = 11.sp, color = Color(0xFFB00020))
        }
        Spacer(Modifier.height(8.dp))

        // Day-of-week picker, all days checked by default.
        WeekdayPicker(weekdayMask) { weekdayMask = it }
        Spacer(Modifier.height(8.dp))

        // Enabled needs a device id and, for a clock trigger, a time that passes the pattern. A
        // click still does nothing if the id no longer resolves to a device.
        Button(onClick = {
            val device = selectedDevice
            if (device != null) {
                // The button's enabled state does not look at location, so a prayer trigger
                // without it is caught here and explained through say instead of creating a
                // schedule.
                if (trigger == "prayer" && !hasLocation) {
                    // Don't plant a schedule that can't run — surface why.
                    say(s.schedule_needs_location)
                } else {
                    Store.act(say) {
                        // Every field is passed whatever the trigger, so the clock text travels
                        // with prayer schedules and the hour and offset travel with clock ones.
                        Store.createSchedule(device, trigger, clockTimeText.trim(), fireHour,
                            offsetMinutes, weekdayMask)
                    }
                }
            }
        }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        enabled = selectedDeviceId != null && (trigger != "clock" || isValidClockTime),
        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
        contentPadding = PaddingValues(0.dp, 8.dp)) {
            Text(text = str.btn_schedule, fontSize = 16.sp)
        }
    }
}
